/*
 * Keeps the process-wide Application instance: onCreate stores itself in the static field that
 * getInstance returns, and sets the payment environment to SANDBOX, which setEnvironment can later
 * replace. setConnectivityListener writes a static field on ConnectivityReceiver, so only one
 * listener is held at a time.
 */
package com.zalmelio.maashakti;

import android.app.Application;

import com.zalmelio.maashakti.utils.PaymentEnvironment;

public class MyApplication extends Application {

    private static MyApplication instance;
    PaymentEnvironment environment;
    /**
     * Returns null until onCreate has run.
     */
    public static synchronized MyApplication getInstance() {
        return instance;
    }


    public void setConnectivityListener(ConnectivityReceiver.ConnectivityListener listener) {
        ConnectivityReceiver.connectivityListener = listener;
    }

    public void setEnvironment(PaymentEnvironment environment) {
        this.environment = environment;
    }

    public PaymentEnvironment getEnvironment() {
        return this.environment;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Third-party SDK initialisation
        new com.b.a.a_2.a_3()
                .a(true)
                .b(true)
                .a(this, "YOUR_SDK_API_KEY");

        this.environment = PaymentEnvironment.SANDBOX;

    }
}
