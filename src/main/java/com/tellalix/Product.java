/*
 * Immutable description of one product: an amount with its unit, plus category, code, description,
 * currency code, name, quantity, risk and type. Unlike most of the value classes alongside it, it
 * does not implement Serializable.
 */
package com.tellalix;

public class Product {
    /**
     * The amount and quantity are plain strings, kept as given, so no number format is checked
     * here.
     */
    private final String m_amount;
    /**
     * Unlike DCC there is no default unit, so a null passed in stays null.
     */
    private final AmountUnit m_amountUnit;
    private final String m_category;
    private final String m_code;
    private final String m_description;
    private final String m_currencyCode;
    private final String m_name;
    private final String m_quantity;
    private final String m_risk;
    private final String m_type;

    /**
     * Every argument is stored as is, so any field may be null.
     */
    public Product(String amount, AmountUnit amountUnit, String category, String code, String description,
                   String currencyCode, String name, String quantity, String risk, String type) {
        m_amount = amount;
        m_amountUnit = amountUnit;
        m_category = category;
        m_code = code;
        m_description = description;
        m_currencyCode = currencyCode;
        m_name = name;
        m_quantity = quantity;
        m_risk = risk;
        m_type = type;
    }

    public String getAmount() {
        return m_amount;
    }

    public AmountUnit getAmountUnit() {
        return m_amountUnit;
    }

    public String getCategory() {
        return m_category;
    }

    public String getCode() {
        return m_code;
    }

    public String getDescription() {
        return m_description;
    }

    public String getCurrencyCode() {
        return m_currencyCode;
    }

    public String getName() {
        return m_name;
    }

    public String getQuantity() {
        return m_quantity;
    }

    public String getRisk() {
        return m_risk;
    }

    public String getType() {
        return m_type;
    }
}
