package com.zalmelio.maashakti.utils;

/**
 * Each of the two constants overrides all five abstract getters with its own constant body, giving
 * merchant key, merchant id, failure and success URLs, and a sandbox flag. Choosing a constant
 * chooses the whole set.
 */
public enum PaymentEnvironment {

    /**
     * The empty parentheses call the implicit no-argument constructor before the constant's
     * overriding body.
     */
    SANDBOX() {
        @Override
        public String getMerchantKey() {
            return "YOUR_MERCHANT_KEY";
        }

        @Override
        public String getMerchantId() {
            return "YOUR_MERCHANT_ID";
        }

        @Override
        public String getFailureUrl() {
            return "https://www.payumoney.com/mobileapp/payumoney/failure.php";
        }

        @Override
        public String getSuccessUrl() {
            return "https://www.payumoney.com/mobileapp/payumoney/success.php";
        }

        @Override
        public boolean isSandbox() {
            // SANDBOX is the only constant reporting true.
            return true;
        }
    },

    PRODUCTION() {
        @Override
        public String getMerchantKey() {
            return "YOUR_MERCHANT_KEY";
        }

        @Override
        public String getMerchantId() {
            return "YOUR_MERCHANT_ID";
        }

        @Override
        public String getFailureUrl() {
            return "http://donations.example/participate/failure_mob.php";
        }

        @Override
        public String getSuccessUrl() {
            return "http://donations.example/participate/success_mob.php";
        }

        @Override
        public boolean isSandbox() {
            return false;
        }
    };

    public abstract String getMerchantKey();

    public abstract String getMerchantId();

    public abstract String getFailureUrl();

    public abstract String getSuccessUrl();

    public abstract boolean isSandbox();
}
