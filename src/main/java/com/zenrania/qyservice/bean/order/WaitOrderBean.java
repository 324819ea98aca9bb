package com.zenrania.qyservice.bean.order;

import java.util.List;

/**
 * One page of the orders waiting to be grabbed (/ws/restful/order/query/pendingaccept).
 */
public class WaitOrderBean {
    private List<ContentBean> content;

    public List<ContentBean> getContent() {
        return content;
    }

    public static class ContentBean {
        private String sn;
        private String hospitalName;
        private String patientName;
        private String patientGender;
        private String patientPhone;
        private String memo;
        private String appointTime;

        public String getSn() {
            return sn;
        }

        public String getHospitalName() {
            return hospitalName;
        }

        public String getPatientName() {
            return patientName;
        }

        public String getPatientGender() {
            return patientGender;
        }

        public String getPatientPhone() {
            return patientPhone;
        }

        public String getMemo() {
            return memo;
        }

        public String getAppointTime() {
            return appointTime;
        }
    }
}
