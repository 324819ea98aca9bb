/*
 * Declares the callbacks a pending-orders view provides and holds one such view in ui.
 */
package com.zenrania.qyservice.activity.home;

public class UnserverPresenter {

    private UnserverUI ui;

    public interface UnserverUI{
        void back();
        void getOrder();
        void cancleOrder();
        void itemClick();
        void getList();
    }

}
