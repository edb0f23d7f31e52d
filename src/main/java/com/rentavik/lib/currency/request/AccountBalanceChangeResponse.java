/*
 * Response data that adds the amount a balance changed by to the fields of AccountInfoResponse;
 * toString wraps the parent's string inside its own bracketed form.
 */
package com.rentavik.lib.currency.request;

public class AccountBalanceChangeResponse extends AccountInfoResponse {
    private double BalanceChangeAmount;

    /**
     * @return the balanceChangeAmount
     */
    public double getBalanceChangeAmount() {
        return BalanceChangeAmount;
    }
    
    @Override
    public String toString() {
    	StringBuilder builder = new StringBuilder();
    	builder.append("AccountBalanceChangeResponse [BalanceChangeAmount=");
    	builder.append(BalanceChangeAmount);
    	builder.append(", ");
    	builder.append(super.toString());
    	builder.append("]");
    	return builder.toString();
    }
}
