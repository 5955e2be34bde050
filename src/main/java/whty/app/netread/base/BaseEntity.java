package whty.app.netread.base;

import java.io.Serializable;

/**
 * Base of the entities: they travel in Bundles and are saved to storage, so they are Serializable.
 */
public class BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public BaseEntity() {
    }
}
