// Stand-in for the payment SDK's address type: PPConfig only stores and returns it.
package com.payumoney.core.entity.c;

public class a_2 {
}
