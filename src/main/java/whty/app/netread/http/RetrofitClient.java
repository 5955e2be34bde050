package whty.app.netread.http;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds one Retrofit per base URL, with Gson for the bodies and RxJava 2 for the calls.
 * When the system property "netread.server" is set (e.g. "http://127.0.0.1:18500"), its scheme,
 * host and port replace those of every base URL and the path stays, so both servers can be
 * reached on one machine.
 */
public class RetrofitClient {

    public static final String SERVER_PROPERTY = "netread.server";

    private static RetrofitClient instance;

    private final OkHttpClient okHttpClient = new OkHttpClient();
    private final Map<String, Retrofit> retrofits = new HashMap<>();

    private RetrofitClient() {
    }

    public static synchronized RetrofitClient getInstanse() {
        if (instance == null) {
            instance = new RetrofitClient();
        }
        return instance;
    }

    public synchronized Retrofit initRetrofitModule(String baseUrl) {
        String url = serverUrl(baseUrl);
        Retrofit retrofit = retrofits.get(url);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            retrofits.put(url, retrofit);
        }
        return retrofit;
    }

    /**
     * The base URL moved to the server that "netread.server" names, or unchanged when it is unset.
     */
    static String serverUrl(String baseUrl) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return baseUrl;
        }
        HttpUrl target = HttpUrl.get(server);
        return HttpUrl.get(baseUrl).newBuilder()
                .scheme(target.scheme())
                .host(target.host())
                .port(target.port())
                .build()
                .toString();
    }
}
