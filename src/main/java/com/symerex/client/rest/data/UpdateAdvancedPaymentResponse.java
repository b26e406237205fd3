package com.symerex.client.rest.data;

/**
 * Answer of the advance-payment update; its body is not read.
 */
public class UpdateAdvancedPaymentResponse {
}
