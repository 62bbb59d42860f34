package com.bean;

/**
 * Events of the common module, posted on EventbusUtils.
 */
public class EventbusEvents {

    /**
     * Tells the players which one plays now (1: a feed item, 2: the floating window).
     */
    public static class PlayerControlEvent {
        /**
         * 1 for a feed item, 2 for the floating window.
         */
        private final int currentPlayFlag;

        public PlayerControlEvent(int currentPlayFlag) {
            this.currentPlayFlag = currentPlayFlag;
        }

        public int getCurrentPlayFlag() {
            return currentPlayFlag;
        }
    }

    /**
     * Carries no data; posting it is the whole message.
     */
    public static class ReportUserTokenOkEvent {
    }
}
