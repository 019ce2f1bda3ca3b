/*
 * Holds one set of currency-conversion figures as strings: the converted amount, other amounts, a
 * fee, a tip, the exchange and margin rates, and a commission. Values are fixed by the full
 * constructor and only read back through getters. The no-argument constructor leaves every string
 * null but sets both unit fields to Minor.
 */
package com.tellalix;

public class DCC {
    private String m_currencyCode;
    private String m_amount;
    /**
     * Defaults to Minor so that an instance built with no arguments still reports a unit.
     */
    private AmountUnit m_amountUnit = AmountUnit.Minor;
    private String m_amountOther;
    private String m_amountOtherTransactionFee;
    private String m_amountTip;
    private String m_exchangeRate;
    private String m_marginRate;
    private String m_commissionAmount;
    private AmountUnit m_commissionAmountUnit = AmountUnit.Minor;

    public DCC() {
    }

    /**
     * Stores both units as passed, so a null here replaces the Minor default with null.
     */
    public DCC(String currencyCode, String amount, AmountUnit amountUnit, String amountOther,
               String amountOtherTransactionFee, String amountTip, String exchangeRate, String marginRate,
               String commissionAmount, AmountUnit commissionAmountUnit) {
        m_currencyCode = currencyCode;
        m_amount = amount;
        m_amountUnit = amountUnit;
        m_amountOther = amountOther;
        m_amountOtherTransactionFee = amountOtherTransactionFee;
        m_amountTip = amountTip;
        m_exchangeRate = exchangeRate;
        m_marginRate = marginRate;
        m_commissionAmount = commissionAmount;
        m_commissionAmountUnit = commissionAmountUnit;
    }

    public String getCurrencyCode() {
        return m_currencyCode;
    }

    public String getAmount() {
        return m_amount;
    }

    public AmountUnit getAmountUnit() {
        return m_amountUnit;
    }

    public String getAmountOther() {
        return m_amountOther;
    }

    public String getAmountOtherTransactionFee() {
        return m_amountOtherTransactionFee;
    }

    public String getAmountTip() {
        return m_amountTip;
    }

    public String getExchangeRate() {
        return m_exchangeRate;
    }

    public String getMarginRate() {
        return m_marginRate;
    }

    public String getCommissionAmount() {
        return m_commissionAmount;
    }

    /**
     * Returns the commission's own unit, which is set separately and can differ from the amount
     * unit.
     */
    public AmountUnit getCommisssionAmountUnit() {
        return m_commissionAmountUnit;
    }
}
