/*
 * Turns a line-based contactless configuration text into TLV bytes and reads values back from
 * encoded bytes. encodeConfig builds one flat hex string: assembleLines wraps each header's leaf
 * lines under that header's tag using encodeLength, and versionToTag appends a version TLV.
 * parseTransactionConfigs instead builds a TlvNode tree with parseTemplates and encodes it twice,
 * once unchanged for sale and once for refund with templates of the CardSchemeID.MasterCard RID
 * altered. getConfigValue and getConfigValueForScheme parse encoded bytes with HexCodec and search
 * inside the top-level templates. The text has blank and '#' lines, headers of dashes with an
 * optional tag, tag-value leaf lines and a VERSION line.
 */
package com.tellalix.chipdnamobile;

import com.tellalix.chipdnamobile.HexCodec.ResponseTag;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import timber.log.Timber;

class ContactlessConfigParser {

    static byte[] encodeConfig(final String rawConfig, String defaultParentTag) {
        // The assembled string holds hex pairs only, so hexToBytes turns it straight into the
        // encoded bytes.
        final String asHex = assembleConfig(rawConfig, defaultParentTag);

        return HexCodec.hexToBytes(asHex);
    }

    private static String assembleConfig(final String rawConfig, String lastTag) {

        // Accepts both LF and CRLF line endings.
        final String[] lines = rawConfig.split("\\r?\\n");
        final ArrayList<String> assembledLines = assembleLines(lines, lastTag);
        final StringBuilder builder = new StringBuilder();


        String version = "";
        for (final String line : lines) {
            // The first line that starts with VERSION, in any case, supplies the version, which is
            // its second whitespace-separated word.
            if (line.toUpperCase().startsWith("VERSION")) {
                version = line.split("\\s+")[1];
                break;
            }
        }

        for (final String assembledLine : assembledLines)
            builder.append(assembledLine);

        // The version TLV always comes after all of the template TLVs.
        builder.append(versionToTag(version));

        return builder.toString();
    }

    /**
     * Walk the contactless config, then encode and return
     * the byte string for both sale and refund.
     *
     * @param rawConfig the contactless config text
     * @return the encoded configs keyed by transaction type
     */

    static Hashtable<TransactionTypeEnum, byte[]> parseTransactionConfigs(String rawConfig) {
        // Both entries are built from the same parsed tree, and only the refund copy differs.
        Hashtable<TransactionTypeEnum, byte[]> transactionConfigs = new Hashtable<>();

        List<TlvNode> templates = parseTemplates(rawConfig);

        // Gen Sale Config
        byte[] saleConfig = TlvCodec2.encodeAll(templates, false);
        ArrayList<TlvNode> refundTemplates = new ArrayList<>();

        for (TlvNode template : templates) {
            // Templates without children are added to the refund list unchanged.
            if (template.getChildren() != null && !template.getChildren().isEmpty()) { // find MasterCard templates
                TlvNode mcTemplate = template;
                for (TlvNode child : template.getChildren()) {
                    // Compares the hex of each 9F06 value, upper-cased, with the prefix RID; a
                    // match swaps in a copy, so the sale template is left as it was.
                    if (child.getTag() == 0x9F06)
                        if (child.getValue() != null) {
                            String rid = TlvCodec2.toHex(child.getValue());
                            if (rid.toUpperCase().startsWith(CardSchemeID.MasterCard.getRid())) {
                                mcTemplate = copyWithZeroedTags(template);
                            }
                        }
                }
                template = mcTemplate;
            }
            refundTemplates.add(template);
        }

        // Generate Refund config
        byte[] refundConfig = TlvCodec2.encodeAll(refundTemplates, false);

        transactionConfigs.put(TransactionTypeEnum.SALE, saleConfig);
        transactionConfigs.put(TransactionTypeEnum.REFUND, refundConfig);

        return transactionConfigs;
    }

    /**
     * Get value from the contactless config for a particular tag and card scheme ID.
     *
     * @param contactlessConfig the encoded contactless config
     * @param tagName the tag to look up
     * @param scheme the card scheme whose template is searched
     * @return the tag's value as hex, or null if not found
     */
    static String getConfigValueForScheme(byte[] contactlessConfig, String tagName, CardSchemeID scheme) {

        if (contactlessConfig == null || contactlessConfig.length == 0) {
            Timber.w("Contactless Config is null");
            return null;
        }

        ArrayList<ResponseTag> configTags = HexCodec.parseTags(contactlessConfig, 0, contactlessConfig.length);

        for (ResponseTag configTag : configTags) {
            // Every top-level template is searched, whatever its tag; within a template, a 9F06
            // value starting with the scheme RID qualifies the whole template.
            ArrayList<ResponseTag> templateTags = HexCodec.parseTagList(configTag.getValue(), 0, configTag.getValue().size());
            for (ResponseTag tag : templateTags) {
                String label = tag.getTag();
                String data = HexCodec.toHexString(tag.getValue(), tag.getValue().size());

                if (label.equalsIgnoreCase("9f06")) {
                    if (data.toUpperCase().startsWith(scheme.getRid())) {
                        for (ResponseTag tagInner : templateTags) {
                            String labelInner = tagInner.getTag();
                            // Tag names are compared without regard to case, and the first match
                            // in the qualifying template is returned as hex; returns null when no
                            // template or tag matches.
                            if (labelInner.equalsIgnoreCase(tagName)) {
                                return HexCodec.toHexString(tagInner.getValue(), tagInner.getValue().size());
                            }
                        }
                    }
                }
            }
        }
        return null;
    }


    static String getConfigValue(byte[] contactlessConfig, String tagName) {
        if (contactlessConfig == null || contactlessConfig.length == 0) {
            Timber.w("Contactless Config is null");
            return null;
        }

        ArrayList<ResponseTag> configTags = HexCodec.parseTags(contactlessConfig, 0, contactlessConfig.length);

        for (ResponseTag configTag : configTags) {
            // Only E0 templates are searched, and the first tag with the requested name, compared
            // without regard to case, wins.
            if (configTag.getTag().equalsIgnoreCase("E0")) {
                ArrayList<ResponseTag> kernelTags = HexCodec.parseTagList(configTag.getValue(), 0, configTag.getValue().size());
                for (ResponseTag tag : kernelTags) {
                    String label = tag.getTag();
                    if (label.equalsIgnoreCase(tagName)) {
                        return HexCodec.toHexString(tag.getValue(), tag.getValue().size());
                    }
                }
            }
        }

        return null;
    }

    /**
     * Copies the template's children, replacing the values of tags DF8123, DF8121 and DF8117.
     *
     * @param template The template to copy
     * @return The new template
     */
    private static TlvNode copyWithZeroedTags(TlvNode template) {

        // Only the top level is copied: children other than the three named tags are the same
        // objects as in the original template.
        TlvNode copyTemplate = new TlvNode(template.getTag());

        for (TlvNode node : template.getChildren()) {
            TlvNode copyNode = node;

            // Children with a null value are kept unchanged even when their tag matches.
            if (copyNode.getValue() != null) {
                if (copyNode.getTag() == 0xDF8123) {
                    // DF8123 becomes six zero bytes, DF8121 becomes five 0xFF bytes, and DF8117
                    // becomes a single zero byte.
                    copyNode = new TlvNode(copyNode.getTag(), new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                } else if (copyNode.getTag() == 0xDF8121) {
                    copyNode = new TlvNode(copyNode.getTag(), new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF});
                } else if (copyNode.getTag() == 0xdf8117) {
                    copyNode = new TlvNode(copyNode.getTag(), new byte[]{0x00});
                }
            }

            copyTemplate.addChild(copyNode);
        }

        return copyTemplate;
    }

    /**
     * Parses the contactless config text into a tree of templates.
     *
     * @param rawConfig the contactless config text
     * @return the top-level templates
     */
    private static List<TlvNode> parseTemplates(String rawConfig) {

        // Used as a stack indexed by depth, where index 0 is a tagless root whose children are the
        // result and deeper entries are open parent templates.
        List<TlvNode> templates = new ArrayList<>();
        TlvNode absoluteRoot = new TlvNode(0);
        templates.add(absoluteRoot);

        String[] lines = rawConfig.split("\\r?\\n");

        TlvNode lastTemplate = null;
        int currentDepth = 0;

        for (String line : lines) {
            if (line.trim().length() == 0 || line.charAt(0) == '#')
                continue;


            String[] parts = line.trim().split("\\s+");
            String tagHex = parts[0];
            String valueHex = parts.length > 1 ? parts[1] : "";

            if (parts[0].startsWith("-")) {
                // The number of dashes minus one gives the depth, so "-" is depth 0 and "--" is
                // depth 1; the tag is the last token parsed as a big-endian int.
                int newDepth = parts[0].length() - 1;
                // A header without a tag repeats the previous template's tag, as in assembleLines.
                int tag = parts.length > 1 ? bytesToInt(HexCodec.hexToBytes(parts[parts.length - 1]))
                        : (lastTemplate != null ? lastTemplate.getTag() : 0);

                // At the same depth the finished template is attached to the current parent and a
                // new one begins.
                if (newDepth == currentDepth) {
                    if (lastTemplate != null) {
                        templates.get(currentDepth).addChild(lastTemplate);
                        lastTemplate = new TlvNode(tag);
                    } else {
                        lastTemplate = new TlvNode(tag);
                    }

                } else if (newDepth == currentDepth + 1) {
                    templates.add(lastTemplate);
                    lastTemplate = new TlvNode(tag);
                    currentDepth++;

                } else if (currentDepth > newDepth) {
                    // Going shallower attaches each finished node to its parent and pops it.
                    // Example: "- E1", "-- E2", "- E3" puts E2 under E1 and E1 under the root,
                    // then opens E3.
                    TlvNode currentNode = lastTemplate;
                    while (currentDepth > newDepth) {
                        templates.get(currentDepth).addChild(currentNode);
                        currentNode = templates.get(currentDepth);
                        templates.remove(currentDepth);
                        currentDepth--;
                    }
                    templates.get(currentDepth).addChild(currentNode);
                    lastTemplate = new TlvNode(tag);

                } else {
                    // A jump of more than one level is only logged, and later leaf lines keep
                    // going to the current template.
                    Timber.w("Contactless Config: Invalid file format");
                }
                continue;
            } else {
                if (tagHex.equalsIgnoreCase("VERSION"))
                    continue;

                if (lastTemplate == null) {
                    Timber.w("Contactless Config: Failed to find template");
                    continue;

                }
            }

            // Leaf lines add their tag and hex value to the open template; a line without a value
            // gets the bytes of an empty string.
            lastTemplate.addLeaf(bytesToInt(HexCodec.hexToBytes(tagHex)), HexCodec.hexToBytes(valueHex));
        }

        // Attaches the last open template to the stack entry at the current depth.
        templates.get(currentDepth).addChild(lastTemplate);
        return absoluteRoot.getChildren();
    }


    private static int bytesToInt(byte[] data) {
        // Inputs that are null, empty or longer than four bytes give 0.
        if (data == null || data.length <= 0 || data.length > 4) {
            return 0;
        }

        ByteBuffer buff = ByteBuffer.allocate(4);
        // Left-pads to four bytes so the bytes read as a big-endian int, for example 9F 06 becomes
        // 0x00009F06.
        for (int i = data.length; i < 4; i++)
            buff.put((byte) 0x00);

        buff.put(data);
        ((Buffer) buff).position(0);
        return buff.getInt();
    }


    private static ArrayList<String> assembleLines(final String[] lines, String lastTag) {
        final StringBuilder builder = new StringBuilder("");
        final ArrayList<String> assembledLines = new ArrayList<>();

        for (final String line : lines) {
            if (line.trim().length() == 0 || line.charAt(0) == '#')
                continue;

            //the line is a template name
            if (line.charAt(0) == '-') {
                // Splits on single whitespace characters, so the header tag is read from the word
                // right after the first space.
                final String[] parts = line.trim().split("\\s");

                //a new template is about to begin. Add what we've already got.
                if (parts.length == 1 && builder.length() > 0) {
                    // Both branches flush the collected TLVs under the current tag; a header
                    // without a tag keeps the previous tag for the next group.
                    builder.insert(0, encodeLength(builder.toString()));
                    builder.insert(0, lastTag);
                    assembledLines.add(builder.toString());
                    builder.setLength(0);
                } else {
                    if (builder.length() > 0) {
                        builder.insert(0, encodeLength(builder.toString()));
                        builder.insert(0, lastTag);
                        assembledLines.add(builder.toString());
                        builder.setLength(0);
                    }

                    if (parts.length > 1)
                        lastTag = parts[1]; //update the last tag
                }
            } else {
                // Leaf value words are joined together, so "9F06 A0 00" becomes 9F06, then the
                // length 02, then A000; nesting depth plays no part here.
                final String[] parts = line.split("\\s+");
                final String tag = parts[0];

                if (!tag.equalsIgnoreCase("VERSION")) {
                    final StringBuilder valueBuilder = new StringBuilder();

                    for (int i = 1; i < parts.length; i++)
                        valueBuilder.append(parts[i]);

                    builder.append(tag);
                    builder.append(encodeLength(valueBuilder.toString()));
                    builder.append(valueBuilder.toString());
                }
            }
        }

        //don't forget to add the last tag on the stack
        builder.insert(0, encodeLength(builder.toString()));
        // This runs even if nothing was collected, which then gives the current tag followed by
        // length 00.
        builder.insert(0, lastTag);
        assembledLines.add(builder.toString());

        return assembledLines;
    }

    private static String versionToTag(final String version) {
        final String[] parts = version.split("\\.");

        // A fixed hex prefix, followed by each dotted part as two hex digits, so "1.2.10" adds
        // "01020a".
        String versionTag = "EA06CA04";

        for (final String part : parts) {
            int number = Integer.parseInt(part);
            versionTag += String.format("%02x", number);
        }

        return versionTag;
    }

    private static String encodeLength(final String data) {
        // Counts bytes as half the hex characters, so 300 characters give 150 bytes and "8196",
        // and 600 characters give 300 bytes and "82012c".
        final int length = data.length() / 2;

        if (length < 0x80)
            return String.format("%02x", length);
        else if (length < 0x100)
            return "81" + String.format("%02x", length);
        else
            return "82" + String.format("%04x", length);
    }
}
