/*
 * Builds the section tree shown on screen from the promos content provider. The first step maps
 * each item list's tracking name to its title. Next it parses the section items and drops those
 * out of their validity window, hidden or without subcategories. For each remaining section it
 * picks an item type from the section type and loads the visible items of every subcategory list.
 * It also drops empty or untitled lists, reports each kept item as received and wraps each list in
 * a Category. When nothing survives, a single default bonus-offer section is built instead, and a
 * test survey section is appended whenever the imported survey file exists.
 */
package com.draratro.dtv.promos.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.model.notifications.NotificationTargetConfig;
import com.draratro.dtv.sonyselect.api.content.Contract;
import com.draratro.dtv.sonyselect.api.content.DatabaseConnection;
import com.draratro.dtv.sonyselect.api.content.ItemBase;
import com.draratro.dtv.sonyselect.api.content.ItemListInfo;

import org.joda.time.DateTimeZone;
import org.joda.time.DateTime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.joda.time.ReadableInstant;

import survey.ui.AddTestSurveyFragment;

import session.SessionProvider;

/**
 * Sections class. Used for sections definition.
 *
 */
public class Sections extends ItemBase implements Serializable {
	private static final String TAG = Sections.class.getSimpleName();

	/**
	 * Entry point. The tracking-name map must be filled before the loop because list titles come
	 * from it and lists without one are dropped.
	 */
	public static Sections GetSectionItems(final Context context) {
		SessionProvider sessionProvider = SessionProvider.getInstance(context);
		final Map<String, String> listsMap = new HashMap<>();
		final Cursor allListsCursor = context.getContentResolver().query(Contract.ContentUri.buildGenericListUri("com.draratro.dtv.promos.provider"), null, null, null);
		final ItemListInfo[] allItemListInfo = DatabaseConnection.parseAllItemLists(allListsCursor);
		for (ItemListInfo list : allItemListInfo) {
			// If two lists share a tracking name, the later one's title overwrites the earlier.
			listsMap.put(list.trackingName, list.title);
		}
		if (allListsCursor != null) allListsCursor.close();

		List<SectionItem> items = (List<SectionItem>) (List<?>) parseContent(context, Uri.parse("content://com.draratro.dtv.promos.provider/item"), "sectionItem");
		if (items == null) {
			//nothing parsed from the section table, build the basic sections
			return createBasicSection(context);
		}

		Sections sections = new Sections();
		sections.sectionItems = items;
		// The date, subcategory and visibility filter runs before the type check, so the loop
		// below only sees sections with a non-empty subcategory list.
		filterInvalidSections(context, sections.getSectionItems());

		// Maps a section type's string form to the itemType used in the provider query. The types
		// typeA, typeB, typeAB and product all load cardItem rows, while a survey section loads
		// surveyItem rows.
		Map<String, String> typesMap = new HashMap<>();
		typesMap.put("poster", "posterItem");
		typesMap.put("typeA", "cardItem");
		typesMap.put("typeB", "cardItem");
		typesMap.put("typeAB", "cardItem");
		typesMap.put("promo", "bonusAppPromoItem");
		typesMap.put("survey", "surveyItem");
		typesMap.put("product", "cardItem");

		Iterator<SectionItem> sectionItemIterator = sections.getSectionItems().iterator();
		while (sectionItemIterator.hasNext()) {
			SectionItem sectionItem = sectionItemIterator.next();
			List<String> itemListTrackingNames = sectionItem.getSubCategories();
			if (sectionItem.getType() == null
					|| !typesMap.containsKey(sectionItem.getType().toString())) {
				sectionItemIterator.remove();
				continue;
			}
			// Removing through this iterator changes the section's own subCategories list.
			// Afterwards it holds only the kept tracking names, and the size check after the loop
			// depends on that.
			for (Iterator<String> listTrackingNameIterator = itemListTrackingNames.iterator(); listTrackingNameIterator.hasNext(); ) {
				String trackingName = listTrackingNameIterator.next();
				Uri itemForListUri = Contract.ContentUri.buildItemsForListUriTrackingName("com.draratro.dtv.promos.provider", trackingName);

				List<Object> promoItems = parseContent(context, itemForListUri, typesMap.get(sectionItem.getType().toString()));
				if (promoItems != null) {
					ListIterator<Object> promoItemsIterator = promoItems.listIterator();
					while (promoItemsIterator.hasNext()) {
						ErabuItem item = (ErabuItem) promoItemsIterator.next();
						// Items the device should not show are removed before the emptiness test.
						// A list whose items are all hidden then counts as empty.
						if (!item.shouldShow(context)) {
							promoItemsIterator.remove();
						}
					}
				}
				// "promo_new_buy" is kept even when empty or without a list title
				if (!trackingName.equals("promo_new_buy")
						&& (promoItems == null || promoItems.size() == 0 || !listsMap.containsKey(trackingName))) {
					listTrackingNameIterator.remove();
					continue;
				}
				if (promoItems == null) {
					promoItems = new ArrayList<>();
				}
				for (Object parsedObject : promoItems) {
					// report every shown item as received
					ErabuItem item = (ErabuItem) parsedObject;
					String id = item.getName();
					// The item's target segment and identifier go to the session provider with the
					// received action and the current time in milliseconds.
					String targetSegment = item.getTargetSegments().getValue();
					if (parsedObject instanceof Promotion) {
						// A Promotion is reported by its promo id, while any other item is
						// reported by its name.
						id = ((Promotion) parsedObject).getPromoId();
					}
					sessionProvider.trackTargetAction(targetSegment, id,
							NotificationTargetConfig.TargetActions.received.getValue(), DateTime.now().getMillis());
				}

				//refresh the notifications of all promotion items
				if (sectionItem.getType() == ContentType.promo) {
					// This cast relies on a promo section having been parsed as bonusAppPromoItem
					// rows, which are expected to be Promotion objects.
					for (Promotion promoItem : (List<Promotion>) (List<?>) promoItems) {
						promoItem.updateNotification();
					}
				}
				Category category = new Category();
				category.setCatName(listsMap.get(trackingName));
				category.setChild((List<ErabuItem>) (List<?>) promoItems);
				sectionItem.getChild().add(category);
			}

			// A section whose lists were all removed is dropped as a whole.
			if (sectionItem.getSubCategories().size() == 0) {
				sectionItemIterator.remove();
			}
		}

		if (sections.getSectionItems().size() == 0) {
			return createBasicSection(context);
		}

		// The test survey is appended after the fallback check, so it is only added when at least
		// one real section exists.
		if (AddTestSurveyFragment.getSurveyFile(context).exists()) {
			sections.getSectionItems().add(createSurveyTest(context));
		}
		return sections;
	}

	/**
	 * Fallback tree of one promo section with the single subcategory "bonus" and one category
	 * holding Promotion.GetPromoItems. Every list here comes from Arrays.asList and is fixed-size,
	 * so add or remove on them throws.
	 */
	private static Sections createBasicSection(final Context context) {
		//create promo items and section
		Sections newSections = new Sections();
		SectionItem section = new SectionItem();
		Category category = new Category();
		category.setCatName(context.getString(R.string.promo_subcat_title));
		category.setChild(new ArrayList<ErabuItem>(Promotion.GetPromoItems(context)));
		section.setTitle(context.getString(R.string.default_bonus_offer_section_title));
		section.setName("Bonus_Offers_Invalid_Sections");
		section.setType(ContentType.promo);
		section.setSubCategories(Arrays.asList("bonus"));
		section.setChild(Arrays.asList(category));
		newSections.setSectionItems(Arrays.asList(section));
		return newSections;
	}

	/**
	 * Builds a survey section around one placeholder Survey marked as imported. That flag makes
	 * Survey.processSurveyCSV read the local survey file instead of a URL.
	 */
	public static SectionItem createSurveyTest(final Context context) {
		SectionItem section = new SectionItem();
		Category category = new Category();
		List<Survey> surveys = new ArrayList<>();
		Survey survey = new Survey();
		survey.setName("imported_survey");
		survey.setSid("imported_survey_id");
		survey.setImportedSurvey(true);
		surveys.add(survey);
		category.setCatName("Survey Cat Title");
		category.setChild(new ArrayList<ErabuItem>(surveys));
		section.setTitle("Imported Survey");
		section.setItemHash("import_survey_item_hash");
		section.setName("imported_survey_section");
		section.setType(ContentType.survey);
		section.setSubCategories(Arrays.asList("surveytest"));
		section.setChild(Arrays.asList(category));
		return section;
	}

	/**
	 * Removes, in place, sections outside their validity window, sections with a null or empty
	 * subcategory list, and sections shouldShow rejects. A missing start date means the epoch and
	 * a missing end date means the year 2100. Both bounds are inclusive, so a section whose end
	 * instant equals the current millisecond is kept.
	 */
	private static void filterInvalidSections(final Context context, List<SectionItem> sections) {
		Iterator<SectionItem> currentIterator = sections.iterator();

		while (currentIterator.hasNext()) {
			SectionItem sectionItem = currentIterator.next();
			ReadableInstant startDateTime = sectionItem.getValidityStartDate() != null ? DateTime.parse(sectionItem.getValidityStartDate()) : new DateTime("1970-01-01T00:00:00.000Z");
			ReadableInstant endDateTime = sectionItem.getValidityEndDate() != null ? DateTime.parse(sectionItem.getValidityEndDate()) : new DateTime("2100-01-01T00:00:00.000Z");
			ReadableInstant currentDatTime = new DateTime(DateTimeZone.UTC);

			if (currentDatTime.getMillis() < startDateTime.getMillis() ||
					currentDatTime.getMillis() > endDateTime.getMillis() ||
					sectionItem.getSubCategories() == null ||
					sectionItem.getSubCategories().size() == 0 ||
					sectionItem.shouldShow(context) == false) {

				currentIterator.remove();
			}
		}
	}

	/**
	 * Queries the given provider URI for rows whose itemType equals itemType and parses them with
	 * that one type preferred. The cursor is closed after parsing and the parsed list is returned
	 * as is, which may be null.
	 */
	private static List<Object> parseContent(final Context context, Uri uri, String itemType) {
		final ContentResolver resolver = context.getContentResolver();
		final String selection = "itemType = '" + itemType + "'";
		final ArrayList<String> preferedTypes = new ArrayList<>();
		preferedTypes.add(itemType);
		final Cursor cursor = resolver.query(uri, null, selection, null, null);
		List<Object> parsedObject = DatabaseConnection.parseAllItems(cursor, preferedTypes, context);

		if (cursor != null) cursor.close();
		return parsedObject;
	}

	private void setSectionItems(List<SectionItem> sectionItems) {
		this.sectionItems = sectionItems;
	}

	/**
	 * Starts as an empty list. GetSectionItems replaces it with the parsed list, and
	 * createBasicSection replaces it with a fixed-size one.
	 */
	private List<SectionItem> sectionItems = new ArrayList<>();

	public List<SectionItem> getSectionItems() {
		return sectionItems;
	}

}
