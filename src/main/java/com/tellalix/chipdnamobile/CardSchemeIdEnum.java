/*
 * Numbers card schemes with the ids that CardSchemeID uses, 1 for Visa up to 4 for Amex. fromCode
 * and fromCardSchemeId return OTHER for any number without a match.
 */
package com.tellalix.chipdnamobile;

/**
 * Card schemes by the numeric id the gateway and CardSchemeID use.
 */
enum CardSchemeIdEnum {
    OTHER(0),
    VISA(1),
    MASTERCARD(2),
    MAESTRO(3),
    AMEX(4);

    private final int code;

    CardSchemeIdEnum(int code) {
        this.code = code;
    }

    static CardSchemeIdEnum fromCode(int code) {
        for (CardSchemeIdEnum scheme : values()) {
            if (scheme.code == code) {
                return scheme;
            }
        }
        return OTHER;
    }

    static CardSchemeIdEnum fromCardSchemeId(int code) {
        return fromCode(code);
    }
}
