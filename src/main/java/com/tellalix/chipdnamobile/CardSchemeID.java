/*
 * Names the four supported schemes as shared constants and maps an AID, a BIN or a name to one of
 * them, with null when nothing matches. fromName falls back to fromBin, so a masked card number
 * passed as a name still resolves.
 */
package com.tellalix.chipdnamobile;

import java.util.Locale;

/**
 * A card scheme with its registered application provider id (RID) and numeric scheme id.
 */
class CardSchemeID {
    static final CardSchemeID Visa = new CardSchemeID(1, "A000000003", "Visa");
    static final CardSchemeID MasterCard = new CardSchemeID(2, "A000000004", "MasterCard");
    /**
     * Maestro shares MasterCard's RID, so fromAid checks the longer Maestro AID before it looks at
     * RIDs.
     */
    static final CardSchemeID Maestro = new CardSchemeID(3, "A000000004", "Maestro");
    static final CardSchemeID Amex = new CardSchemeID(4, "A000000025", "Amex");

    private static final CardSchemeID[] SCHEMES = {Visa, MasterCard, Maestro, Amex};
    private static final String MAESTRO_AID = "A0000000043060";

    private final int id;
    private final String rid;
    private final String name;

    private CardSchemeID(int id, String rid, String name) {
        this.id = id;
        this.rid = rid;
        this.name = name;
    }

    static CardSchemeID fromAid(String aid) {
        if (aid == null) {
            return null;
        }
        // Upper-casing lets lowercase hex AIDs match the upper-case constants.
        aid = aid.toUpperCase(Locale.US);
        if (aid.startsWith(MAESTRO_AID)) {
            return Maestro;
        }
        // Maestro is left out because its RID equals MasterCard's; A0000000041010 therefore gives
        // MasterCard and A0000000043060 gives Maestro.
        for (CardSchemeID scheme : new CardSchemeID[]{Visa, MasterCard, Amex}) {
            if (aid.startsWith(scheme.rid)) {
                return scheme;
            }
        }
        return null;
    }

    /**
     * Scheme from the first six digits of a card number.
     */
    static CardSchemeID fromBin(String bin) {
        // Null, fewer than six characters, or a non-digit among the first six all give null.
        if (bin == null || bin.length() < 6 || !bin.substring(0, 6).matches("[0-9]{6}")) {
            return null;
        }
        // For 222100: two is 22 and four is 2221, so the result is MasterCard. For 601100, two is
        // 60, so the result is Maestro.
        int two = Integer.parseInt(bin.substring(0, 2));
        int four = Integer.parseInt(bin.substring(0, 4));
        if (bin.charAt(0) == '4') {
            return Visa;
        } else if (two == 34 || two == 37) {
            return Amex;
        } else if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) {
            return MasterCard;
        } else if (two == 50 || (two >= 56 && two <= 69)) {
            return Maestro;
        }
        return null;
    }

    /**
     * Scheme by name, ignoring case. A card number, masked after its first six digits, is looked
     * up by its BIN instead.
     */
    static CardSchemeID fromName(String name) {
        if (name == null) {
            return null;
        }
        for (CardSchemeID scheme : SCHEMES) {
            if (scheme.name.equalsIgnoreCase(name)) {
                return scheme;
            }
        }
        // "411111******1111" matches no name, and its first six digits give Visa.
        return fromBin(name);
    }

    String getRid() {
        return rid;
    }

    int getCardSchemeID() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
