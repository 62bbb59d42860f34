/*
 * A singleton, created lazily through a holder class, that hands an AcceptData to an optional
 * FlowableHelper. setFlowableHelperAccept does nothing while flowableHelper is null. Otherwise it
 * stores the AcceptData first and then calls init with the activity, discarding the Flowable that
 * init returns. FlowableHelper subclasses supply init, and AcceptData declares no methods.
 */
package com.common.unit;

import androidx.activity.ComponentActivity;

import io.reactivex.Flowable;

import java.util.List;

public class MainViewModelHelper {

    public static MainViewModelHelper getInstance() {
        return SingletonHolder.hMainViewModelHelper;
    }

    private static class SingletonHolder {
        private static MainViewModelHelper hMainViewModelHelper = new MainViewModelHelper();
    }

    public void setFlowableHelperAccept(ComponentActivity context, AcceptData acceptData) {
        if (flowableHelper != null) {
            flowableHelper.setAcceptData(acceptData);
            flowableHelper.init(context);
        }
    }

    private FlowableHelper flowableHelper;
    public interface AcceptData {

    }
    public static abstract class FlowableHelper {
        private AcceptData aAcceptData;
        public abstract Flowable<List> init(ComponentActivity context);

        public void setAcceptData(AcceptData aAcceptData) {
            this.aAcceptData = aAcceptData;
        }
    }
}
