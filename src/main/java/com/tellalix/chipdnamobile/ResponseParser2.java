/*
 * Static helpers that decode device responses, held as lists of byte values, with HexCodec. Most
 * helpers skip the first four entries, parse a TLV list, unwrap the first record's value into a
 * map keyed by tag name, and then read named tags such as "9a", "9f21" or "c1". The ICC helpers
 * instead read a TLV header at index 5 and parse the body it describes.
 */
package com.tellalix.chipdnamobile;

import com.tellalix.ICCTag;
import com.tellalix.chipdnamobile.HexCodec.ResponseTag;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import timber.log.Timber;

class ResponseParser2 {


    /**
     * Parse tags from first record.
     *
     * @param data the response data
     * @return the record's tags keyed by tag name
     */
    static Hashtable<String, ArrayList<Integer>> parseFirstRecordTags(final ArrayList<Integer> data) {

        // get the record data
        ArrayList<ResponseTag> tmpTagList = HexCodec.parseTagList(data, 4, data.size());
        // Only the first TLV after the four skipped entries is read.
        ArrayList<Integer> tmpData = tmpTagList.get(0).getValue();

        return HexCodec.parseTagMap(tmpData, 0, tmpData.size());
    }

    static Hashtable<String, ArrayList<Integer>> parseRecordTags(final ArrayList<Integer> data) {
        Hashtable<String, ArrayList<Integer>> tmpDataHash = new Hashtable<>();

        ArrayList<ResponseTag> tmpTagList = HexCodec.parseTagList(data, 4, data.size());

        if (tmpTagList.isEmpty()) {
            return new Hashtable<>();
        }

        // With more than one TLV, parsing starts again at index 6 and each TLV goes directly into
        // the map; with exactly one, its value is parsed as the record. An empty list gives an
        // empty map.
        if (tmpTagList.size() > 1) { // if the record details have been split over multiple tlvs
            tmpTagList = HexCodec.parseTagList(data, 6, data.size());

            for (ResponseTag tmpResponseTag : tmpTagList) {
                tmpDataHash.put(tmpResponseTag.getTag(), tmpResponseTag.getValue());
            }
        } else { // record details have not been split, so:
            ArrayList<Integer> tmpData = tmpTagList.get(0).getValue(); // get the record data
            tmpDataHash = HexCodec.parseTagMap(tmpData, 0, tmpData.size());
        }

        return tmpDataHash;
    }

    static Date parseDateTime(final ArrayList<Integer> data) {

        final ArrayList<ResponseTag> tmpTagList = HexCodec.parseTagList(data, 4, data.size());

        if (tmpTagList.isEmpty()) {
            return null;
        }

        final ArrayList<Integer> tmpData = tmpTagList.get(0).getValue(); // get the record data

        final Hashtable<String, ArrayList<Integer>> tmpNamedValueList = HexCodec.parseTagMap(tmpData, 0, tmpData.size());

        // parse date info.
        ArrayList<Integer> tmpValues = tmpNamedValueList.get("9a");
        // The 9a value printed as hex digits gives yyMMdd, and the "20" prefix makes it yyyyMMdd;
        // 9f21 adds HHmmss in the same way.
        String dateStr = "20" + HexCodec.toHexString(tmpValues, tmpValues.size());

        // parse time info.
        tmpValues = tmpNamedValueList.get("9f21");
        String timeStr = HexCodec.toHexString(tmpValues, tmpValues.size());

        final SimpleDateFormat dateParser
                = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        try {
            // Parsed in the default time zone and locale; a parse failure is logged and gives
            // null, as an empty tag list does.
            return dateParser.parse(dateStr + timeStr);
        } catch (ParseException e) {
            Timber.w(e, "Communication error in getDateTime Response.");
        }

        return null;
    }

    static long parseUnsignedValue(final ArrayList<Integer> data) {
        ArrayList<ResponseTag> tmpTagList = HexCodec.parseTagList(data, 4, data.size());
        ArrayList<Integer> tmpData = tmpTagList.get(0).getValue();

        Hashtable<String, ArrayList<Integer>> tmpNamedValueList = HexCodec.parseTagMap(tmpData, 0, tmpData.size());

        ArrayList<Integer> tmpValues = tmpNamedValueList.get("c1");

        long ret = 0;

        // Reads the c1 bytes as a big-endian unsigned number, for example 01 02 gives 258.
        for (int i = 0; i < tmpValues.size(); i++) {
            ret <<= 8;
            ret += (tmpValues.get(i) & 0xff);
        }

        return ret;
    }


    static ArrayList<ICCTag> parseIccTags(final ArrayList<Integer> data) {
        TlvHeader header = HexCodec.readHeader(data, 5);
        // The body starts after the header at index 5, and here the third argument is the body
        // length.
        return HexCodec.parseTagRange(data, 5 + header.getOffset(), header.getLength());
    }


    static ArrayList<ICCTag> parseIccTagsWithTemplate(final ArrayList<Integer> data, Hashtable<String, ArrayList<Integer>> template) {
        TlvHeader header = HexCodec.readHeader(data, 5);
        // Here the third argument is the end index of the body, not its length.
        return HexCodec.parseTagRangeWithTemplate(data, 5 + header.getOffset(), 5 + header.getOffset() + header.getLength(), template);
    }


    static Integer parseFirstValueByte(final ArrayList<Integer> data) {
        ArrayList<ResponseTag> tmpTagList = HexCodec.parseTagList(data, 4, data.size());
        ArrayList<Integer> tmpData = tmpTagList.get(0).getValue();

        Hashtable<String, ArrayList<Integer>> tmpNamedValueList = HexCodec.parseTagMap(tmpData, 0, tmpData.size());

        ArrayList<Integer> tmpValues = tmpNamedValueList.get("c1");

        // Returns only the first byte of the c1 value.
        return tmpValues.get(0);
    }

}
