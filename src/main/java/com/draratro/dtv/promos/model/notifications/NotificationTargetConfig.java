/*
 * Decides whether a notification's targeting rules are met and, if so, at what time. isTarged
 * first rejects a config that has no targeting or an unsupported version. It then checks ad
 * segments against the stored segment ids, and each event section (app, offers, cards, poster,
 * survey) against event dates that SessionProvider recorded under section name, item id and action
 * name. Each check that passes adds one millisecond time to a shared list. The config matches only
 * when that list has one entry per non-null targeting field, and the latest entry is returned.
 */
package com.draratro.dtv.promos.model.notifications;

import android.content.Context;

import org.joda.time.DateTime;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import com.google.gson.annotations.SerializedName;

import session.SessionProvider;

public class NotificationTargetConfig {

    public class Config {
        public String category;
        public Integer repopup;
        public String popup;
    }

    /**
     * Each list-of-lists field holds alternative groups: a group passes only if all of its
     * conditions pass, and a section passes if any group does.
     */
    public class Targeting {

        /**
         * Each Integer field is named after a TargetActions value; a non-null value is a day count
         * checked against the date recorded for that action, and id is the item key that the date
         * is stored under.
         */
        public class App {
            public String id;
            public Integer first_app_launch;
            public Integer first_isw_launch;
            public Integer last_app_launch;
            public Integer app_init;
            public Integer registered;

            private App() {
            }
        }

        /**
         * Same pattern as App: id is the item key, and each non-null Integer is a day condition
         * looked up by its field name.
         */
        public class Offer {
            public String id;
            public Integer received;
            public Integer hovered;
            public Integer sent;
            public Integer viewed;

            private Offer() {
            }
        }

        public class Card {
            public String id;
            public Integer received;
            public Integer hovered;
            public Integer clicked;

            private Card() {
            }
        }

        public class Poster {
            public String id;
            public Integer received;
            public Integer viewed;
            public Integer clicked;

            private Poster() {
            }
        }

        public class Survey {
            public String id;
            public Integer received;
            public Integer started;
            public Integer completed;

            private Survey() {
            }
        }

        /**
         * The constructor is private but can be used from the enclosing class; every section
         * starts unset, so getTotalTargetingParamters counts only what has been filled in later.
         */
        private Targeting() {
            this.app = null;
            this.offers = null;
            this.cards = null;
            this.poster = null;
            this.survey = null;
        }

        public App app;
        public List<List<Offer>> offers;
        public List<List<Card>> cards;
        public List<List<Poster>> poster;
        public List<List<Survey>> survey;

        /**
         * Read from the JSON key adsegment; validateSegments needs only one inner group to match.
         */
        @SerializedName("adsegment")
        public List<List<String>> adSegment;


        /**
         * Counts the declared fields of Targeting that are non-null on this instance, read
         * reflectively so any field added to the class is counted too. isTarged compares this
         * count with the number of passing checks, so a new field needs its own check that adds
         * one time.
         */
        public int getTotalTargetingParamters() {
            int sum = 0;
            Field[] fields = Targeting.class.getDeclaredFields();
            for (Field field : fields) {
                // Lets get read fields whose access would otherwise be refused; a read that still
                // fails is printed and that field is left uncounted.
                field.setAccessible(true);
                try {
                    if (field.get(this) != null) {
                        sum += 1;
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            return sum;
        }

    }

    /**
     * Each getValue string equals the constant's name, so toString() and getValue() give the same
     * key; callers use both forms as SessionProvider section names.
     */
    public enum TargetSegments {

        app("app"),
        offers("offers"),
        cards("cards"),
        poster("poster"),
        survey("survey"),
        notification("notification"),
        product("product"),
        legal("legal"),
        page("page");

        private final String value;

        TargetSegments(final String newValue) {
            value = newValue;
        }

        public String getValue() { return value; }
    }

    /**
     * Action names double as the Integer field names in the Targeting item classes;
     * validateSection looks dates up by field.getName(), so renaming either side breaks the match.
     */
    public enum TargetActions {
        received("received"),
        hovered("hovered"),
        viewed("viewed"),
        sent("sent"),
        clicked("clicked"),
        started("started"),
        completed("completed"),
        first_app_launch("first_app_launch"),
        first_isw_launch("first_isw_launch"),
        last_app_launch("last_app_launch"),
        registered("registered"),
        app_init("app_init"),
        displayed("displayed"),
        cleared("cleared"),
        deleted("deleted");

        private final String value;

        TargetActions(final String newValue){value = newValue;}

        public String getValue() { return value; }
    }

    public String version;
    public Config config = new Config();
    public Targeting targeting = new Targeting();

    /**
     * Highest accepted major version; the minor part is never checked.
     */
    private static final int SUPPORTED_VERSION_MAJOR = 1;
    private static final String TAG = NotificationTargetConfig.class.getName();

    /**
     * Accepts only "major.minor" with a numeric major from 0 to SUPPORTED_VERSION_MAJOR: "1.4"
     * splits into "1" and "4" and passes, while "2.0", "1" and "1.2.3" fail. A major that does not
     * parse stays -1 and fails.
     */
    private boolean isVersionSupported() {
        if (this.version == null)
            return false;

        String[] versionParts = this.version.split("\\.");
        if (versionParts.length != 2)
            return false;

        int majorVersion = -1;
        try {
            majorVersion = Integer.parseInt(versionParts[0]);
        }catch (final NumberFormatException exp) { }

        return majorVersion >= 0 && majorVersion <= SUPPORTED_VERSION_MAJOR;

    }

    /**
     * Turns one condition into the time it is met, or null if it cannot be met given the recorded
     * date. The base time is one day before now. A null or zero condition is met at the base time.
     * A positive n needs a recorded date and gives that date plus n days, so n=3 with a date at
     * noon yields noon three days later; with no date it fails. A negative value passes, at the
     * base time, only when no date is recorded.
     */
    public Long checkCondition(final Integer aCondition, final Long date) {
        DateTime now = DateTime.now().minusDays(1);
        if (aCondition != null) {
            if (aCondition == 0)
                return now.getMillis();
            if (aCondition >= 0) {
                if (date != null) {
                    DateTime target = new DateTime(date);
                    return target.plusDays(aCondition).getMillis();
                }
                else
                    return null;
            }
            else {
                if (date != null)
                    return null;
                else
                    return now.getMillis();
            }
        }

        return now.getMillis();
    }

    /**
     * Reads a recorded event time through the application-context SessionProvider, keyed by
     * section, item id and action name; checkCondition treats a null result as no recorded event.
     */
    public Long getDBDate(final Context aContext, final String aSection, final String aSubSection, final String aFieldName)
    {
        SessionProvider sessionProvider = SessionProvider.get(aContext.getApplicationContext());

        return sessionProvider.getDate(aSection, aSubSection, aFieldName);
    }

    /**
     * Adds at most one time per section to aValidEventTimes. Within each group, every non-null
     * Integer field of every item is run through checkCondition against the date recorded under
     * section, item id and field name, and the first failure discards the group. A passing group
     * yields its latest time, and the section yields the latest of its passing groups. A section
     * with no passing group adds nothing, which later makes the count check in isTarged fail.
     */
    private <T> void validateSection(final Context aContext, final List<List<T>> aList, final String aSectionName, List<Long> aValidEventTimes)
    {
        if (aList == null) {
            return;
        }

        List<Long> sectionValidEventTimes = new ArrayList<>();

        for (List<T> t: aList) {
            List<Long> itemValidEventTimes = new ArrayList<>();
            // The label lets a failed condition abandon the whole group, not just the current
            // item.
            itemLoop:
            for (T item: t) {
                if (item == null)
                    continue;

                Field[] fields = item.getClass().getDeclaredFields();

                String id = null;
                try {
                    // The id is read before the field loop because every date lookup for this item
                    // uses it; if the read fails, the exception is printed and lookups use a null
                    // id.
                    Field idField = item.getClass().getDeclaredField("id");
                    id = (String)idField.get(item);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e){
                    e.printStackTrace();
                }
                for (Field field : fields) {
                    Class type = field.getType();
                    field.setAccessible(true);

                    // Only Integer fields are conditions; the String id and any other types are
                    // skipped.
                    if (type == Integer.class)
                    {
                        Integer fieldValue = null;
                        try {
                            fieldValue = (Integer)field.get(item);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }

                        if (fieldValue != null)
                        {
                            Long dbDate = getDBDate(aContext, aSectionName, id, field.getName());

                            Long checkedCondition = checkCondition(fieldValue, dbDate);
                            if (checkedCondition == null){
                                // Clearing before the break makes the size check below treat the
                                // group as failed even if earlier conditions passed.
                                itemValidEventTimes.clear();
                                break itemLoop;
                            }
                            itemValidEventTimes.add(checkedCondition);
                        }
                    }
                }
            }
            if (itemValidEventTimes.size() > 0){
                // Sorting in reverse puts the largest, latest time at index 0.
                itemValidEventTimes.sort(Collections.reverseOrder());
                sectionValidEventTimes.add(itemValidEventTimes.get(0));
            }
        }
        if (sectionValidEventTimes.size() > 0) {
            sectionValidEventTimes.sort(Collections.reverseOrder());
            Objects.toString(sectionValidEventTimes.get(0));
            aValidEventTimes.add(sectionValidEventTimes.get(0));
        }
    }

    /**
     * Adds one time, one day before now, when some adSegment group fully matches aSegmentIds. It
     * adds nothing when no group matches or either list is null. The loop stops at the first group
     * that matches.
     */
    private void validateSegments(final List<String> aSegmentIds, List<Long> aValidEventTimes){
        DateTime now = DateTime.now().minusDays(1);
        if (targeting.adSegment == null)
            return;
        if (aSegmentIds == null)
            return;

        List<Long> sectionValidEventTimes = new ArrayList<>();

        for (List<String> segmentGroup: targeting.adSegment) {
            List<Long> itemValidEventTimes = new ArrayList<>();
            for (String segmentId: segmentGroup) {
                // A segment id starting with '!' matches when the plain id is absent
                if (((segmentId.charAt(0) != '!') || aSegmentIds.contains(segmentId.replace("!", ""))) && aSegmentIds.contains(segmentId) == false) {
                    // One non-matching id fails the whole group: the group "a", "!b" passes with
                    // stored ids a, but fails with stored ids a and b.
                    itemValidEventTimes.clear();
                    break;
                }
                else{
                    itemValidEventTimes.add(now.getMillis());
                }
            }
            // A group with at least one matched id counts; an empty group adds nothing and the
            // next group is tried.
            if(itemValidEventTimes.size() > 0){
                sectionValidEventTimes.add(now.getMillis());
                break;
            }
        }
        if (sectionValidEventTimes.size() > 0) {
            Objects.toString(sectionValidEventTimes.get(0));
            aValidEventTimes.add(now.getMillis());
        }
    }

    /**
     * Returns null when the config does not match; otherwise returns the latest time among all
     * passing checks, in epoch milliseconds.
     */
    public Long isTarged(final Context aContext, final ArrayList<String> aStoredSegmentIds) {
        List<Long> validEventTimes = new ArrayList<>();
        if (targeting == null || targeting.getTotalTargetingParamters() == 0)
            return null;

        if (!isVersionSupported()) {
            return null;
        }

        validateSegments(aStoredSegmentIds, validEventTimes);

        if (targeting.app != null) {
            // The app section has a single item, and its id is set to "app" to match the
            // sub-section under which app events are recorded; this writes into the parsed object
            // itself.
            targeting.app.id = "app";
            // Wrapped as one group holding one item, so the generic group check applies unchanged.
            List<Targeting.App> appList = Arrays.asList(targeting.app);
            List<List<Targeting.App>> appContainer = Arrays.asList(appList);
            validateSection(aContext, appContainer, TargetSegments.app.getValue(), validEventTimes);
        }

        validateSection(aContext, targeting.offers, TargetSegments.offers.getValue(), validEventTimes);
        validateSection(aContext, targeting.cards, TargetSegments.cards.getValue(), validEventTimes);
        validateSection(aContext, targeting.poster, TargetSegments.poster.getValue(), validEventTimes);
        validateSection(aContext, targeting.survey, TargetSegments.survey.getValue(), validEventTimes);

        // Each non-null targeting field must have contributed exactly one time; a section or
        // segment list that added nothing leaves the list short.
        if (targeting.getTotalTargetingParamters() != validEventTimes.size())
            return null;


        Long smallestDate = null;
        if (validEventTimes.size() > 0) {
            validEventTimes.sort(Collections.reverseOrder());
            Objects.toString(validEventTimes.get(0));
            // The largest value after the reverse sort, meaning the latest of the collected times.
            smallestDate = validEventTimes.get(0);
        }

        return smallestDate;
    }
}
