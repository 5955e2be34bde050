/*
 * Runs an Android loading dialog around a Reactive Streams subscription and hands each item to a
 * subclass. onSubscribe posts the dialog display to the main thread, runs the onPrevious hook and
 * requests every item. Each item goes to doOnNext. onError and onComplete close the dialog when it
 * was enabled.
 */
package whty.app.netread.http.subscriber;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import whty.app.netread.R;
import whty.app.netread.widget.LoadingDialog;

public abstract class BaseSubscriber<T> implements Subscriber<T> {
	private static final String TAG = BaseSubscriber.class.getSimpleName();
	protected Context mContext;		// 上下文
	protected String mLoadText;		// 加载文本
	protected boolean mIsShowDialog;// 是否显示加载对话框
	protected LoadingDialog mLoadingDialog;// 加载对话框

	/**
	 * With the no-argument constructor the context is null, so showDialog never builds a dialog.
	 */
	public BaseSubscriber(Context context, String loadText, boolean isShowDialog) {
		mContext = context;
		mLoadText = loadText;
		mIsShowDialog = isShowDialog;
	}

	public BaseSubscriber(Context context, boolean isShowDialog) {
		this(context, "", isShowDialog);
	}

	public BaseSubscriber(Context context) {
		this(context, "", true);
	}

	public BaseSubscriber() {
		this(null, null, false);
	}

	/**
	 * 显示加载对话框
	 */
	protected void showDialog() {
		// The dialog is built lazily and reused, and only for an Activity context, since other
		// contexts get no dialog.
		if (mLoadingDialog == null && mContext instanceof Activity) {
			if (TextUtils.isEmpty(mLoadText)) {
				mLoadText = "请稍后...";
			}
			mLoadingDialog = new LoadingDialog(mContext, R.style.Loading);
			mLoadingDialog.setMessage(mLoadText);
		}
		// The isShowing check keeps a second post from showing the same dialog again.
		if (null != mLoadingDialog && !mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
	}

	/**
	 * 关闭加载对话框
	 */
	protected void disMissDialog() {
		// Does nothing when no dialog was built or it is already hidden, so both ending callbacks
		// may call it.
		if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}


	/**
	 * 在onNext之前回调
	 */
	public abstract void onPrevious();

	/**
	 * 解析数据, 成功后回调
	 * @param data
	 */
	public abstract void doOnNext(T data);

	@Override
	public void onSubscribe(Subscription s) {
		// 显示加载对话框
		if (mIsShowDialog) {
			// 必须抛到UI线程
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					showDialog();
				}
			});
		}
		// Runs on the subscribing thread, so it can finish before the posted dialog appears.
		onPrevious();
		// Unbounded demand means items flow without further requests.
		s.request(Long.MAX_VALUE);
	}

	@Override
	public void onNext(T model) {
		// 解析数据
		doOnNext(model);
	}

	@Override
	public void onError(Throwable t) {
		// 关闭加载对话框
		if (mIsShowDialog) {
			disMissDialog();
		}
		if (TextUtils.isEmpty(t.getMessage())) {
		} 

		if (null != t) {
			// Only the stack trace is printed, and subclasses that override this call super to
			// keep the dialog closing.
			t.printStackTrace();
		}
	}

	@Override
	public void onComplete() {
		// 关闭加载对话框
		if (mIsShowDialog) {
			disMissDialog();
		}
	}
}
