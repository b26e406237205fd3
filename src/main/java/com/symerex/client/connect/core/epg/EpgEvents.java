package com.symerex.client.connect.core.epg;

import java.util.ArrayList;

public class EpgEvents {

    /**
     * Class is use by EPG Controller to determine if there is a program data
     * request failure
     */
    public static class ProgramDataRequestFailedEvent {
        public String mErrorMessage;

        public ProgramDataRequestFailedEvent(String errorMessage) {
            mErrorMessage = errorMessage;
        }

    }

    public static class ChannelDataRequestFailedEvent {
        public String mErrorMessage;

        public ChannelDataRequestFailedEvent(String errorMessage) {
            mErrorMessage = errorMessage;
        }

    }

    /**
     * Carries a batch of programs that has been indexed for a page
     */
    public static class ProgramBatchIndexedEvent {

        public int mPageNumber;
        public int mBatchNumber;
        public ArrayList<ArrayList<EpgProgram>> mProgramsIndexed;
        /**
         * Passed back unchanged so the subscriber can match the event to its request; may be null.
         */
        public Object objectToReturnToSubscriber; //optional

        public ProgramBatchIndexedEvent(int pageNumber, int batchNumber,
                ArrayList<ArrayList<EpgProgram>> programsIndexed,
                Object objectToReturnToSubscriber) {
            super();
            mPageNumber = pageNumber;
            mBatchNumber = batchNumber;
            mProgramsIndexed = programsIndexed;
            this.objectToReturnToSubscriber = objectToReturnToSubscriber;
        }
    }


    public static class ChannelDataParsedAndIndexedEvent {
    }

    public static class ChannelDataIndexedEvent {
    }
}
