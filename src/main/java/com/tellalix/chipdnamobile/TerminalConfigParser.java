/*
 * Builds an in-memory terminal configuration from an XML document and answers lookups against it.
 * create() runs parseXml, a single pull-parser pass in which each Config element sets the
 * interface type for the Terminal, application and Drl elements that follow it. Their data is
 * merged into configs, one Config per interface type. A Terminal section under a Config of
 * unrecognised type instead becomes the top-level terminalSettings and globalSettings. The getters
 * resolve a name by falling back from a matching application to the per-interface settings and
 * then to the top-level maps. When a CardSchemeRegistry is supplied, applications whose scheme it
 * lacks are dropped.
 */
package com.tellalix.chipdnamobile;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import timber.log.Timber;

class TerminalConfigParser
{
    /**
     * Holds at most one Config per interface type, because mergeConfig, addApplication and addDrl
     * merge into an existing entry of the same type before adding a new one; the Config objects
     * created while parsing are never stored here themselves.
     */
    ArrayList<Config> configs;
    /**
     * Replaced wholesale by the maps of a Config of Unknown type; lookups into it use lowercased
     * names.
     */
    Hashtable<String, String> terminalSettings;
    /**
     * Comes from the same Unknown-type Config as terminalSettings but is looked up by names
     * exactly as given, with no case folding.
     */
    HashMap<String, String> globalSettings;
    String configVersion;
    /**
     * The most recent Config element; Terminal, application and Drl elements are filed under its
     * interface type, so they must come after a Config element.
     */
    Config currentConfig;
    DrlRecord currentDrl;
    /**
     * Null when built through parse(), which turns off AID filtering in addApplication.
     */
    private CardSchemeRegistry schemeRegistry;

    private class XmlAttributes
    {
        static final String AID = "aid";
        static final String NAME = "name";
        static final String SELECTION_INDICATOR = "selectionIndicator";
        static final String IS_COMMON_DEBIT = "isCommonDebit";
        static final String ALT_NAME = "name";
        static final String APID = "apid";
    }

    private TerminalConfigParser(CardSchemeRegistry schemeRegistry)
    {
        configs = new ArrayList<>();
        terminalSettings = new Hashtable<>();
        globalSettings = new HashMap<>();

        this.schemeRegistry = schemeRegistry;
    }

    /**
     * Returns false on malformed or unreadable XML, on an application tag whose transaction type
     * can't be determined, or when an application fails its own parse; a Drl that fails to parse
     * is skipped and parsing goes on. Element names are compared ignoring case.
     */
    boolean parseXml(String xmlData)
    {
        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);

            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(xmlData));

            for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next())
            {
                if (eventType == XmlPullParser.START_TAG)
                {
                    if (xpp.getName().equalsIgnoreCase("ConfigGroup"))
                    {
                        // Read attributes of this tag
                        HashMap<String, String> tagAttribs = readAttributes(xpp);

                        // Retrieve version attribute and store it in the member variable
                        if (tagAttribs.containsKey("version"))
                        {
                            configVersion = tagAttribs.get("version");
                        }
                    }
                    else if (xpp.getName().equalsIgnoreCase("Config"))
                    {
                        HashMap<String, String> tagAttribs = readAttributes(xpp);

                        Config.InterfaceType configType = null;

                        // EMV or Magstripe types take their interface from interface="contact" or
                        // "contactless"; any other type gives Unknown, whose Terminal section
                        // later becomes the top-level settings, while EMV or Magstripe with any
                        // other interface value leaves the type null.
                        if (tagAttribs.get("type").equalsIgnoreCase("EMV"))
                        {
                            if (tagAttribs.get("interface").equalsIgnoreCase("contact"))
                            {
                                configType = Config.InterfaceType.ContactEMV;
                            }
                            else if (tagAttribs.get("interface").equalsIgnoreCase("contactless"))
                            {
                                configType = Config.InterfaceType.ContactlessEMV;
                            }
                        }
                        else if (tagAttribs.get("type").equalsIgnoreCase("Magstripe"))
                        {
                            if (tagAttribs.get("interface").equalsIgnoreCase("contact"))
                            {
                                configType = Config.InterfaceType.ContactMag;
                            }
                            else if (tagAttribs.get("interface").equalsIgnoreCase("contactless"))
                            {
                                configType = Config.InterfaceType.ContactlessMag;
                            }
                        }
                        else
                        {
                            configType = Config.InterfaceType.Unknown;
                        }

                        // Only state="enabled", in any case, marks the config enabled; a missing
                        // state attribute means disabled.
                        boolean enabled = tagAttribs.containsKey("state") && tagAttribs.get("state") != null && tagAttribs.get("state").equalsIgnoreCase("enabled");
                        currentConfig = new Config(configType, enabled);
                    }
                    else if (xpp.getName().equalsIgnoreCase("Terminal"))
                    {
                        currentConfig.parseTerminal(xpp);

                        // currentConfig only carries the parsed settings; mergeConfig copies them
                        // into the Config kept for this interface type.
                        if (currentConfig.getTerminalSettings() != null)
                        {
                            mergeConfig(currentConfig);
                        }
                    }
                    else if (TerminalConfigurationApplication.isApplicationTag(xpp.getName()))
                    {
                        HashMap<String, String> tagAttribs = readAttributes(xpp);
                        String aid = null;
                        boolean isPartialSelect = false;
                        boolean isCommonDebit = false;

                        if (tagAttribs.get(XmlAttributes.AID) != null)
                        {
                            aid = tagAttribs.get(XmlAttributes.AID);
                            // Partial selection needs selectionIndicator "partial" and common
                            // debit needs isCommonDebit "true", both compared ignoring case;
                            // without an aid attribute both stay false.
                            isPartialSelect = tagAttribs.containsKey(XmlAttributes.SELECTION_INDICATOR)
                                    && ("partial".equalsIgnoreCase(tagAttribs.get(XmlAttributes.SELECTION_INDICATOR)));

                            isCommonDebit = tagAttribs.containsKey(XmlAttributes.IS_COMMON_DEBIT)
                                    && ("true".equalsIgnoreCase(tagAttribs.get(XmlAttributes.IS_COMMON_DEBIT)));
                        }

                        TerminalConfigurationApplication.TransactionType type = getTransactionType(xpp.getName());

                        // An unrecognised transaction suffix fails the whole document, so create()
                        // returns null.
                        if (type == null)
                        {
                            Timber.w("Failed to detect transaction type");
                            return false;
                        }

                        // Application value cannot be null
                        if (aid != null && tagAttribs.get("name") != null)
                        {
                            TerminalConfigurationApplication app = new TerminalConfigurationApplication(aid, tagAttribs.get(XmlAttributes.NAME), type, isPartialSelect, isCommonDebit);

                            if (!app.parseApplication(xpp))
                            {
                                return false;
                            }

                            addApplication(app, currentConfig);
                        }
                    }
                    else if (xpp.getName().equalsIgnoreCase("Drl"))
                    {
                        HashMap<String, String> tagAttribs = readAttributes(xpp);

                        String apid = null;

                        if (tagAttribs.get(XmlAttributes.APID) != null)
                        {
                            apid = tagAttribs.get(XmlAttributes.APID);
                        }

                        // DRL value cannot be null
                        if (apid != null && tagAttribs.get(XmlAttributes.ALT_NAME) != null)
                        {
                            currentDrl = new DrlRecord(apid, tagAttribs.get(XmlAttributes.NAME));
                            // A Drl needs both apid and name; one whose own parse fails is dropped
                            // without failing the document.
                            if (currentDrl.parse(xpp))
                            {
                                addDrl(currentDrl, currentConfig);
                            }
                        }
                    }
                }
            }
        }
        catch (XmlPullParserException e)
        {
            Timber.w(e, "Failed to parse TerminalConfiguration.xml");
            return false;
        }
        catch (IOException e)
        {
            Timber.w(e, "Failed to read TerminalConfiguration.xml");
            return false;
        }

        return true;
    }

    /**
     * Case-insensitive; the text after the first dot picks the type and anything after a second
     * dot is ignored. "Application" gives SALE, and so does "Application." because split drops the
     * trailing empty part. "Application.x", where x matches neither tagSuffix, gives null, as does
     * any tag not starting with application.
     */
    private TerminalConfigurationApplication.TransactionType getTransactionType(String appTag)
    {
        if (appTag == null || appTag.length() == 0 || !appTag.toLowerCase(Locale.US).startsWith("application"))
        {
            return null;
        }

        String[] tagParts = appTag.split("\\.");

        TerminalConfigurationApplication.TransactionType result = null;

        if (tagParts.length == 1)
        {
            result = TerminalConfigurationApplication.TransactionType.SALE;
        }
        else if (tagParts.length > 1)
        {
            String type = tagParts[1];

            if (type.equalsIgnoreCase(TerminalConfigurationApplication.TransactionType.SALE.tagSuffix))
            {
                result = TerminalConfigurationApplication.TransactionType.SALE;
            }
            else if (type.equalsIgnoreCase(TerminalConfigurationApplication.TransactionType.REFUND.tagSuffix))
            {
                result = TerminalConfigurationApplication.TransactionType.REFUND;
            }
        }

        return result;
    }

    /**
     * Builds without a scheme registry, so every application with an aid and name is kept; returns
     * null on parse failure.
     */
    static TerminalConfigParser parse(String xmlData)
    {
        return create(xmlData, null);
    }

    /**
     * Returns null rather than a partly filled parser when parseXml fails.
     */
    static TerminalConfigParser create(String xmlData, CardSchemeRegistry schemeRegistry)
    {
        TerminalConfigParser parser = new TerminalConfigParser(schemeRegistry);

        if (parser.parseXml(xmlData))
        {
            return parser;
        }
        else
        {
            return null;
        }
    }

    /**
     * With namespace awareness on, the keys are local names without prefixes; if two attributes
     * share a local name, the later one overwrites the earlier.
     */
    HashMap<String, String> readAttributes(XmlPullParser xpp)
    {
        HashMap<String, String> result = new HashMap<>();

        int numAttribs = xpp.getAttributeCount();

        for (int i = 0; i < numAttribs; i++)
        {
            String name = xpp.getAttributeName(i);
            String value = xpp.getAttributeValue(i);

            result.put(name, value);
        }

        return result;
    }

    /**
     * Searches all interface and transaction types in configs order and answers from the first
     * application whose AID is a case-insensitive prefix of aid, even when that application has no
     * value for name; for example aid "ABC123" matches a stored "abc".
     */
    String getApplicationValue(String aid, String name)
    {
        for (Config config : configs)
        {
            for (TerminalConfigurationApplication application : config.getApplications())
            {
                if (aid.toLowerCase(Locale.ENGLISH).startsWith(application.getAid().toLowerCase(Locale.ENGLISH)))
                {
                    return application.getValue(name);
                }
            }
        }


        return null;
    }

    /**
     * Checks Configs of configType in turn: the first whose own settings hold the lowercased name
     * answers, otherwise the top-level terminalSettings do if they hold it; with no Config of that
     * type the result is null even when terminalSettings has the name.
     */
    String getValue(String name, Config.InterfaceType configType)
    {
        if (name == null)
        {
            return null;
        }

        String nameLower = name.toLowerCase(Locale.US);

        for (Config config : configs)
        {
            if (config.getInterfaceType() == configType)
            {
                if (config.getTerminalSettings() != null && config.getTerminalSettings().containsKey(nameLower))
                {
                    return config.getTerminalSettings().get(nameLower);
                }
                else if (terminalSettings.containsKey(nameLower))
                {
                    return terminalSettings.get(nameLower);
                }
            }
        }

        return null;
    }

    /**
     * Same fallback as getValue but over alternate-name settings, with name matched exactly as
     * given.
     */
    String getGlobalValue(String name, Config.InterfaceType configType)
    {
        for (Config config : configs)
        {
            if (config.getInterfaceType() == configType)
            {
                if (config.getAltNameSettings() != null && config.getAltNameSettings().containsKey(name))
                {
                    return config.getAltNameSettings().get(name);
                }
                else if (globalSettings.containsKey(name))
                {
                    return globalSettings.get(name);
                }
            }
        }

        return null;
    }

    /**
     * Defaults the transaction type to SALE.
     */
    String getValue(String aid, String name, Config.InterfaceType configType)
    {
        return getValueForTransaction(aid, name, configType, TerminalConfigurationApplication.TransactionType.SALE);
    }

    /**
     * Precedence within a Config of this interface type: an application of the requested
     * transaction type whose AID is a prefix of aid and whose values hold the lowercased name,
     * then the Config's terminal settings, then the top-level terminalSettings. For example, an
     * override on a REFUND application is skipped for a SALE lookup, which then falls through to
     * the Config's settings.
     */
    String getValueForTransaction(String aid, String name, Config.InterfaceType interfaceType, TerminalConfigurationApplication.TransactionType type)
    {
        for (Config config : configs)
        {
            if (config.getInterfaceType() == interfaceType)
            {
                String nameLower = name.toLowerCase(Locale.US);

                for (TerminalConfigurationApplication app : config.getApplications())
                {
                    if (aid.toLowerCase(Locale.ENGLISH).startsWith(app.getAid().toLowerCase(Locale.ENGLISH))
                            && app.getValues().containsKey(nameLower) && app.getTransactionType() == type)
                    {
                        return app.getValue(name);
                    }
                }

                if (config.getTerminalSettings() != null && config.getTerminalSettings().containsKey(nameLower))
                {
                    return config.getTerminalSettings().get(nameLower);
                }
                else if (terminalSettings.containsKey(nameLower))
                {
                    return terminalSettings.get(nameLower);
                }
            }
        }

        return null;
    }

    String getAlternateValue(String aid, String name, Config.InterfaceType configType)
    {
        return getAlternateValueForTransaction(aid, name, configType, TerminalConfigurationApplication.TransactionType.SALE);
    }

    /**
     * Same precedence as getValueForTransaction but over alternate-name values, with name matched
     * exactly as given.
     */
    String getAlternateValueForTransaction(String aid, String name, Config.InterfaceType configType, TerminalConfigurationApplication.TransactionType type)
    {
        for (Config config : configs)
        {
            if (config.getInterfaceType() == configType)
            {
                for (TerminalConfigurationApplication app : config.getApplications())
                {
                    if (aid.toLowerCase(Locale.ENGLISH).startsWith(app.getAid().toLowerCase(Locale.ENGLISH))
                            && app.getAltNameValue(name) != null && app.getTransactionType() == type)
                    {
                        return app.getAltNameValue(name);
                    }
                }

                if (config.getAltNameSettings() != null && config.getAltNameSettings().containsKey(name))
                {
                    return config.getAltNameSettings().get(name);
                }
                else if (globalSettings.containsKey(name))
                {
                    return globalSettings.get(name);
                }
            }
        }

        return null;
    }

    /**
     * Consults only the top-level map, ignoring any per-interface settings.
     */
    String getTerminalSetting(String name)
    {
        if (name == null)
        {
            return null;
        }

        String nameLower = name.toLowerCase(Locale.US);

        if (terminalSettings.containsKey(nameLower))
        {
            return terminalSettings.get(nameLower);
        }

        return null;
    }

    String getGlobalSetting(String name)
    {
        if (name == null)
        {
            return null;
        }

        if (globalSettings.containsKey(name))
        {
            return globalSettings.get(name);
        }

        return null;
    }

    /**
     * A Config of Unknown type makes its own map objects the top-level maps rather than copying
     * entries. Any other type has its maps added to the stored Config of that type, or to a new
     * one that takes the type and enabled flag of this first occurrence.
     */
    void mergeConfig(Config config)
    {
        Hashtable<String, String> terminal = config.getTerminalSettings();
        HashMap<String, String> terminalAltName = config.getAltNameSettings();

        if (config.getInterfaceType() == Config.InterfaceType.Unknown)
        {
            terminalSettings = terminal;
            globalSettings = config.getAltNameSettings();
            return;
        }

        for (Config cfg : configs)
        {
            if (cfg.getInterfaceType() == config.getInterfaceType())
            {
                cfg.addTerminalSettings(terminal);
                cfg.addAltNameSettings(terminalAltName);
                return;
            }
        }

        Config newConfig = new Config(config.getInterfaceType(), config.isEnabled());
        newConfig.addTerminalSettings(terminal);
        newConfig.addAltNameSettings(terminalAltName);
        configs.add(newConfig);
    }

    void addApplication(TerminalConfigurationApplication app, Config config)
    {
        // Filtering applies only with a registry: an application whose AID maps, through
        // CardSchemeID.fromAid, to a scheme the registry lacks is dropped silently, while an
        // application with a null AID is kept.
        if (schemeRegistry != null)
        {
            if (app.getAid() != null && schemeRegistry.getScheme(CardSchemeID.fromAid(app.getAid())) == null)
            {
                return;
            }
        }

        for (Config cfg : configs)
        {
            if (cfg.getInterfaceType() == config.getInterfaceType())
            {
                cfg.addApplication(app);
                return;
            }
        }

        Config newConfig = new Config(config.getInterfaceType(), config.isEnabled());
        newConfig.addApplication(app);
        configs.add(newConfig);
    }

    /**
     * Files the record like addApplication does, but with no scheme filtering.
     */
    void addDrl(DrlRecord drl, Config config)
    {
        for (Config cfg : configs)
        {
            if (cfg.getInterfaceType() == config.getInterfaceType())
            {
                cfg.addDrlRecord(drl);
                return;
            }
        }

        Config newConfig = new Config(config.getInterfaceType(), config.isEnabled());
        newConfig.addDrlRecord(drl);
        configs.add(newConfig);
    }

    String getVersion()
    {
        return configVersion;
    }
}
