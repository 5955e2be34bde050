/*
 * Flat per-item record with a title, an int id, a pinci value and three role flags. Unlike
 * MessageBean's ZgItemsBean, its id is an int and its boolean getters use the get prefix rather
 * than is.
 */
package whty.app.netread.entity;

import whty.app.netread.base.BaseEntity;

public class ZgItem extends BaseEntity {

    private String titleName;
    /**
     * Defaults to 0 when unset, and as an int it cannot hold a non-numeric id.
     */
    private int id;
    private boolean itemGroupLeader;
    private boolean smallGroupLeader;
    private boolean yuejuanmember;
    private int pinci;

    public void setYuejuanmember(boolean yuejuanmember){
        this.yuejuanmember = yuejuanmember;
    }
    public boolean getYuejuanmember(){
        return yuejuanmember;
    }
    public void setPinci(int pinci){
        this.pinci = pinci;
    }
    public int getPinci(){
        return pinci;
    }

    public void setId(int id){
        this.id = id;
    }
    public int getId(){
        return id;
    }

    public void setSmallGroupLeader(boolean smallGroupLeader){
        this.smallGroupLeader = smallGroupLeader;
    }
    public boolean getSmallGroupLeader(){
        return smallGroupLeader;
    }

    public void setItemGroupLeader(boolean itemGroupLeader){
        this.itemGroupLeader = itemGroupLeader;
    }
    public boolean getItemGroupLeader(){
        return itemGroupLeader;
    }

    public void setTitleName(String titleName){
        this.titleName = titleName;
    }
    public String getTitleName(){
        return titleName;
    }
}
