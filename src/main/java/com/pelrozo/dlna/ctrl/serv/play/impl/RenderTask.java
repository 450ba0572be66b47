package com.pelrozo.dlna.ctrl.serv.play.impl;

import android.os.AsyncTask;

import com.pelrozo.dlna.ctrl.DlnaServices;
import com.pelrozo.dlna.ctrl.serv.play.PlaybackFailure;

import java.util.logging.Level;

import unnamed.MessageBoard;
import unnamed.TaskCallback;

/**
 * 播放器线程, 执行播放的逻辑.<P>
 * 播放器的控制逻辑被设计成了一个一个的任务, 由子类在 {@linkplain #performTask()} 中实现.<P>
 * 
 * 这条线程起到了一个从UI线程转换控制到本地逻辑的作用.
 */
public abstract class RenderTask extends AsyncTask<Object, String, Integer> {
    /** callback for this task */
    private TaskCallback callback;

    /** hold an exception if that has occurred */
    private Exception error;

    /**
     * Failures caught in doWork are reported here, not to the callback thread.
     */
    private MessageBoard logger;

    @Override
    protected void onCancelled(Integer result) {
        // AsyncTask passes this on to onCancelled(), which tells the callback.
        super.onCancelled(result);
    }

    /**
     * On success the callback gets onFinish(null). Otherwise it gets onError with the exception
     * captured on the worker thread.
     */
    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (this.callback != null) {
            if (error == null) {
                callback.onFinish(null);
            } else {
                callback.onError(error);
            }
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    /**
     * 创建一个播放任务. 并指出传送信息的通路 ( 播放的信息往那条线程传递 )
     * 
     * @param callback
     *            a way to notify which thread if you need
     */
    public RenderTask(TaskCallback callback) {
        this.callback = callback;
        this.logger = DlnaServices.getInstance().getNotifier();
    }

    @Override
    protected Integer doInBackground(Object... params) {
        // The params are not passed on to performTask.
        return doWork(params);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (this.callback != null) {
            this.callback.onStart(null);
        }
    }

    /**
     * This method is exception-handling wrapper for actual work method for
     * {@linkplain #doInBackground(Object...)}
     * 
     * @return always {@code null}
     */
    private Integer doWork(Object... params) {
        // Every Exception, checked or not, is captured rather than propagated. That way
        // onPostExecute still runs and can report it.
        try {
            this.error = null;
            performTask();
        } catch (Exception e) {
            this.error = e;
            // With message "Timeout" and cause message "refused", this logs "Timeout The root
            // cause is : \nrefused".
            String message = e.getMessage();
            if (e.getCause() != null) {
                message += " The root cause is : \n";
                message += e.getCause().getMessage();
            }
            this.logger.log(Level.WARNING, message);
        }

        // The result of performTask is discarded, so callers always receive null.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#onCancelled()
     */
    @Override
    protected void onCancelled() {
        // A cancelled task reports onFinish, never onError, even if performTask failed.
        super.onCancelled();
        if (this.callback != null) {
            this.callback.onFinish(null);
        }
    }

    /**
     * Executes the render task. 播放逻辑交给实现类自己去写.
     */
    protected abstract Integer performTask() throws PlaybackFailure;

}
