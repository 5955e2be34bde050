/*
 * Central entry point for the app's HTTP calls. One shared instance lazily builds four Retrofit
 * service proxies on two base URLs, each the first time its getter is called, and then reuses it.
 * The static bindLifeCycle helpers run a request on the IO scheduler, deliver results on the
 * Android main thread, and where possible tie the stream to an activity or fragment so it stops
 * when that owner is destroyed.
 */
package whty.app.netread.http;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle2.components.support.RxFragment;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import whty.app.netread.http.service.LoginTaskService;
import whty.app.netread.http.service.MarkTaskService;
import whty.app.netread.http.service.NetReadService;
import whty.app.netread.http.service.NormalPracticeService;

public class HttpApi {

    /**
     * The service proxies are held by the single HttpApi instance, so each is built at most once
     * per getter path and reused for every later call.
     */
    private NormalPracticeService normalPracticeService;
    private NetReadService netReadService;
    private MarkTaskService markTaskService;
    private LoginTaskService loginTaskService;

    /**
     * Builds on first call and returns the cached proxy afterwards.
     */
    public NormalPracticeService getNormalPracticeService() {
        if (normalPracticeService == null) {
            normalPracticeService = createNormalPracticeService();
        }
        return normalPracticeService;
    }

    public NetReadService getNetReadService() {
        if (netReadService == null) {
            netReadService = createNetReadService();
        }
        return netReadService;
    }

    public MarkTaskService getMarkTaskService() {
        if (markTaskService == null) {
            markTaskService = createMarkTaskService();
        }
        return markTaskService;
    }

    public LoginTaskService getLoginTaskService() {
        if (loginTaskService == null) {
            loginTaskService = createLoginTaskService();
        }
        return loginTaskService;
    }

    /**
     * NetReadService and MarkTaskService share the same base URL; the trailing slash matters
     * because Retrofit resolves each endpoint's relative path against it.
     */
    private NetReadService createNetReadService() {
        return RetrofitClient.getInstanse().initRetrofitModule("http://exam.netread.example:18500/ez/api/mobile/")
                .create(NetReadService.class);
    }

    private MarkTaskService createMarkTaskService() {
        return RetrofitClient.getInstanse().initRetrofitModule("http://exam.netread.example:18500/ez/api/mobile/")
                .create(MarkTaskService.class);
    }

    /**
     * The normal-practice and login services share a second base URL, separate from the marking
     * one.
     */
    private NormalPracticeService createNormalPracticeService() {
        return RetrofitClient.getInstanse().initRetrofitModule("http://practice.netread.example:8080/hxx_interface/")
                .create(NormalPracticeService.class);
    }

    private LoginTaskService createLoginTaskService() {
        return RetrofitClient.getInstanse().initRetrofitModule("http://practice.netread.example:8080/hxx_interface/")
                .create(LoginTaskService.class);
    }

    /**
     * Private so the only way to get an instance is Instanse().
     */
    private HttpApi() {

    }

    private static HttpApi httpApi;

    /**
     * The outer null check skips locking once the instance exists; the inner check inside the lock
     * stops two threads that both passed the first check from each creating one.
     */
    public static HttpApi Instanse() {
        if (httpApi == null) {
            synchronized (HttpApi.class) {
                if (httpApi == null) {
                    httpApi = new HttpApi();
                }
            }
        }
        return httpApi;
    }

    /**
     * flowable 绑定rxjava 生命周期
     */
    public static <T> Flowable<T> bindLifeCycle(LifecycleProvider lifecycle, Flowable<T> flowable) {
        // Every stream gets the same threading: the request runs on the IO pool and its results
        // arrive on the main thread, so subscribers can update views.
        Flowable bound = flowable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        // A null provider gets the threading only, with no lifecycle binding.
        if (lifecycle != null) {
            if (lifecycle instanceof RxAppCompatActivity) {
                // For an activity the stream is disposed when the activity reaches DESTROY, so a
                // late response is not delivered to a destroyed screen.
                bound = bound.compose(lifecycle.bindUntilEvent(ActivityEvent.DESTROY));
            } else if (lifecycle instanceof RxFragment || lifecycle instanceof RxFragment) {
                bound = bound.compose(lifecycle.bindUntilEvent(FragmentEvent.DESTROY));
            } else {
                // Any other provider falls back to bindToLifecycle, which ends the stream at the
                // lifecycle event that corresponds to the one it was bound in.
                bound = bound.compose(lifecycle.bindToLifecycle());
            }
        }
        return bound;
    }

    /**
     * Accepts any object, for example a plain presenter; if it is not a LifecycleProvider the
     * stream only gets the IO and main-thread scheduling and nothing disposes it automatically.
     */
    public static <T> Flowable<T> bindLifeCycle(Object owner, Flowable<T> flowable) {
        return owner != null && (owner instanceof LifecycleProvider) ?
                HttpApi.bindLifeCycle((LifecycleProvider) owner, flowable) : flowable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
