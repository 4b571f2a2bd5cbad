package com.draratro.dtv.sonyselect.api.content;

import android.net.Uri;

import com.draratro.dtv.sonyselect.internal.util.Utils;

/**
 * The Class Contract.
 */
@SuppressWarnings("ALL")
public final class Contract {

	/**
	 * Private constructor so contract can't be instantiated.
	 */
	private Contract() {
	}

	private static final String COLUMN_MAX_AGE = "max_age";
	private static final String COLUMN_ETAG = "etag";
	private static final String COLUMN_NAME = "name";
	private static final String COLUMN_DISPLAY_ORDER = "display_order";
	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_KEY = "key";
	private static final String COLUMN_LAST_SYNC = "last_sync";
	/**
	 * Also used as a URI path segment, so item URIs by type read ".../item/itemType/<type>".
	 */
	private static final String COLUMN_ITEMTYPE = "itemType";
	
	/**
	 * Base MIME types used for items and dirs in the tables.
	 */
	public static class Table {
		/**
		 * Each table appends its NAME to these bases. For example, ListTable.MIME_DIR is
		 * "vnd.android.cursor.dir/vnd.com.sony.dtv.sonyselect.provider.list".
		 */
		public static final String BASE_MIME_DIR = "vnd.android.cursor.dir/vnd.com.sony.dtv.sonyselect.provider.";
		public static final String BASE_MIME_ITEM = "vnd.android.cursor.item/vnd.com.sony.dtv.sonyselect.provider.";

		/**
		 * Private, yet the nested table classes can still extend Table because they share the
		 * top-level class Contract.
		 */
		private Table() {
		}
	}

	/** SQLite type: integer. */
	public static final String SQLITE_TYPE_INTEGER = "INTEGER";

	/** SQLite type: real. */
	public static final String SQLITE_TYPE_REAL = "REAL";

	/** SQLite type: text. */
	public static final String SQLITE_TYPE_TEXT = "TEXT";

	/** SQLite type: blob. */
	public static final String SQLITE_TYPE_BLOB = "BLOB";

	/**
	 * Defines list uris recognized by the content provider.
	 */
	public static final class ContentUri {

		/** Content uri path segments for the category table. */
		public static final String SEGMENT_CATEGORIES = "categories";

		/** Content uri path segments for the boolean non-empty qualifier. */
		public static final String SEGMENT_NONEMPTY = "nonempty";

		/** Content uri path joined list segment for joined list */
		public static final String SEGMENT_JOINED_LIST = "joinedlist";
		/** Content uri path segments for the list table. */
		public static final String SEGMENT_LIST = "list";

		/** Content uri path segments to the key table. */
		public static final String SEGMENT_KEY = "key";

		/** Content uri path segments to the count table. */
		public static final String SEGMENT_COUNT = "count";

		/** Content uri path segments to the offset table. */
		public static final String SEGMENT_OFFSET = "offset";

		public static final String BEGINTRANSACTION = "transaction";

		public static final String COMMIT = "commit";

		public static final String RESET = "reset";

		/** Lazily built base uris of the tables. */
		private static Uri categories = Uri.EMPTY, list = Uri.EMPTY, item = Uri.EMPTY, updateItem = Uri.EMPTY, itemHandler = Uri.EMPTY;

		/**
		 * Base 10 matches the radix Long.toString(long) uses by default, so ids are written in
		 * decimal by every builder; 42 becomes "42".
		 */
		private static final int RADIX = 10;


		private ContentUri() {
		}

		/**
		 * Built fresh on every call and never cached. The auth is not checked for emptiness here,
		 * unlike the table builders.
		 */
		public static Uri buildBeginTransactionUri(final String auth) {
			return Uri.parse(getUriParseString(auth, BEGINTRANSACTION));
		}

		/**
		 * Gives ".../categories/<cid>". Like every table builder below, it returns the base
		 * unchanged when Utils.isEmpty reports it empty, so nothing is appended before an
		 * authority has been cached.
		 */
		public static Uri buildCategoriesUri(final String auth, final long cid) {
			Uri u = getCategoriesUri(auth);

			if (!Utils.isEmpty(u)) {

				// A negative id is not rejected; -7 becomes the segment "-7".
				final String did = Long.toString(cid);
				u = u.buildUpon().appendPath(did).build();
			}

			return u;
		}

		/**
		 * Gives ".../categories/key" with no name segment after it.
		 */
		public static Uri buildCategoriesWithNameUri(final String auth) {
			Uri u = getCategoriesUri(auth);

			if (!Utils.isEmpty(u)) {
				u = u.buildUpon().appendPath(SEGMENT_KEY).build();
			}

			return u;
		}

		public static Uri buildCommitUri(final String auth) {
			return Uri.parse(getUriParseString(auth, COMMIT));
		}
		/**
		 * The generic builders return the cached table base with nothing appended.
		 */
		public static Uri buildGenericCategoriesUri(final String auth) {
			return getCategoriesUri(auth);
		}

		public static Uri buildGenericItemDetailUri(final String auth) {
			return getItemDetailUri(auth);
		}
		public static Uri buildGenericItemHandlerlUri(final String auth) {
			return getItemHandlerlUri(auth);
		}
		public static Uri buildGenericListUri(final String auth) {
			return getListUri(auth);
		}

		/**
		 * Gives ".../list/nonempty".
		 */
		public static Uri buildGenericNonEmptyListUri(final String auth) {
			Uri u = getListUri(auth);

			if (!Utils.isEmpty(u)) {
				u = u.buildUpon().appendPath(SEGMENT_NONEMPTY).build();
			}

			return u;
		}

		public static Uri buildItemAllUri(final String auth) {
			return getItemUri(auth);
		}

		/**
		 * Gives ".../itemdetail/<iid>", using the updateItem cache, not the item cache.
		 */
		public static Uri buildItemDetailUri(final String auth, final long iid) {
			Uri u = getItemDetailUri(auth);

			if (!Utils.isEmpty(u)) {

				final String did = Long.toString(iid, RADIX);
				u = u.buildUpon().appendPath(did).build();
			}

			return u;
		}

		/**
		 * Gives ".../item/itemType/<itemType>". appendPath encodes the value, so a slash in
		 * itemType stays inside one segment.
		 */
		public static Uri buildItemForItemTypeUri(final String auth, final String itemType) {
			Uri u = getItemUri(auth);

			if (!Utils.isEmpty(u)) {

				u = u.buildUpon().appendPath(COLUMN_ITEMTYPE).appendPath(itemType).build();
			}

			return u;
		}

		/**
		 * Gives ".../item/joinedlist".
		 */
		public static Uri buildItemForJoinedList(final String auth) {
			Uri u = getItemUri(auth);

			if (!Utils.isEmpty(u)) {
				u = u.buildUpon().appendPath(SEGMENT_JOINED_LIST).build();
			}

			return u;
		}

		/**
		 * Gives ".../item/<iid>".
		 */
		public static Uri buildItemUri(final String auth, final long iid) {
			Uri u = getItemUri(auth);

			if (!Utils.isEmpty(u)) {

				final String did = Long.toString(iid, RADIX);
				u = u.buildUpon().appendPath(did).build();
			}

			return u;
		}

		/**
		 * Gives ".../item/list/<index>", the same shape buildItemsForListUri produces. Index 3 and
		 * list id 3 yield an identical URI.
		 */
		public static Uri buildItemsForListAtIndexUri(final String auth, final int index) {
			Uri u = getItemUri(auth);

			if (!Utils.isEmpty(u)) {

				final String did = Integer.toString(index, RADIX);
				u = u.buildUpon().appendPath(SEGMENT_LIST).appendPath(did).build();
			}

			return u;
		}

		/**
		 * Gives ".../item/list/<iid>/itemType/<itemType>".
		 */
		public static Uri buildItemsForListAtItemTypeUri(final String auth, final long iid, final String itemType) {
			Uri u = getItemUri(auth);

			if (!Utils.isEmpty(u)) {

				final String did = Long.toString(iid, RADIX);
				u = u.buildUpon().appendPath(SEGMENT_LIST).appendPath(did).appendPath(COLUMN_ITEMTYPE).appendPath(itemType).build();
			}

			return u;
		}
		
		public static Uri buildItemsForListUri(final String auth, final long lid) {
			Uri u = getItemUri(auth);

			if (!Utils.isEmpty(u)) {

				final String did = Long.toString(lid, RADIX);
				u = u.buildUpon().appendPath(SEGMENT_LIST).appendPath(did).build();
			}

			return u;
		}


		/**
		 * Gives ".../item/list/tracking_name/<trackingName>"; the middle segment is the ListTable
		 * column name.
		 */
		public static Uri buildItemsForListUriTrackingName(final String auth, final String trackingName) {
			Uri u = getItemUri(auth);

			if (!Utils.isEmpty(u)) {

				u = u.buildUpon().appendPath(SEGMENT_LIST).appendPath(ListTable.Column.TRACKING_NAME).appendPath(trackingName).build();
			}

			return u;
		}

		/**
		 * Gives ".../list/<lid>".
		 */
		public static Uri buildListUri(final String auth, final long lid) {
			Uri u = getListUri(auth);

			if (!Utils.isEmpty(u)) {

				final String did = Long.toString(lid);
				u = u.buildUpon().appendPath(did).build();
			}

			return u;
		}

		/**
		 * Both the base and the key must be non-empty. With an empty key the bare ".../list" comes
		 * back, not ".../list/key/".
		 */
		public static Uri buildListWithKeyUri(final String auth, final String key) {
			Uri u = getListUri(auth);

			if (!Utils.isEmpty(u) && !Utils.isEmpty(key)) {
				u = u.buildUpon().appendPath(SEGMENT_KEY).appendPath(key).build();
			}

			return u;
		}

		/**
		 * Gives ".../list/categories".
		 */
		public static Uri buildListsForCategoriesUri(final String auth) {
			Uri u = getListUri(auth);

			if (!Utils.isEmpty(u)) {

				u = u.buildUpon().appendPath(SEGMENT_CATEGORIES).build();
			}

			return u;
		}

		/**
		 * Gives ".../list/nonempty/categories"; the qualifier comes before "categories".
		 */
		public static Uri buildNonEmptyListsForCategoriesUri(final String auth) {
			Uri u = getListUri(auth);

			if (!Utils.isEmpty(u)) {

				u = u.buildUpon().appendPath(SEGMENT_NONEMPTY).appendPath(SEGMENT_CATEGORIES).build();
			}

			return u;
		}

		public static Uri buildResetUri(final String auth) {
			return Uri.parse(getUriParseString(auth, RESET));
		}

		/**
		 * Needs lid > 0 and offset >= 0, otherwise the bare item URI is returned. A negative count
		 * becomes Integer.MAX_VALUE; for example, lid 5, count -1, offset 20 gives
		 * ".../item/list/5/count/2147483647/offset/20". A count of 0 is passed through as "0".
		 */
		public static Uri buildSubsetItemsUri(final String auth, final long lid, final int count, final int offset) {
			Uri u = getItemUri(auth);

			if (!Utils.isEmpty(u) && lid > 0 && offset >= 0) {

				final String sLid = Long.toString(lid);
				final String sCount = Integer.toString((count < 0) ? Integer.MAX_VALUE : count);
				final String sOffset = Integer.toString(offset);
				u = u.buildUpon().appendPath(SEGMENT_LIST).appendPath(sLid).appendPath(SEGMENT_COUNT).appendPath(sCount).appendPath(SEGMENT_OFFSET).appendPath(sOffset)
						.build();
			}

			return u;
		}

		/**
		 * Gets the base URI for the categories table.
		 * 
		 * @param auth the authority to build the URI string with
		 * @return the URI for the categories table
		 */
		private static Uri getCategoriesUri(final String auth) {

			// The first non-empty auth is cached for the life of the process, and later calls
			// ignore their auth argument. An empty auth before that leaves the cache at Uri.EMPTY.
			if (Utils.isEmpty(categories) && !Utils.isEmpty(auth)) {
				categories = Uri.parse(getUriParseString(auth, CategoriesTable.NAME));
			}

			return categories;
		}

		/**
		 * Public, unlike the other base getters; it follows the same first-auth-wins caching.
		 */
		public static Uri getItemDetailUri(final String auth) {

			if (Utils.isEmpty(updateItem) && !Utils.isEmpty(auth)) {
				updateItem = Uri.parse(getUriParseString(auth, ItemDetailTable.NAME));
			}

			return updateItem;
		}
		/**
		 * Same caching rule, held in the itemHandler field.
		 */
		public static Uri getItemHandlerlUri(final String auth) {

			if (Utils.isEmpty(itemHandler) && !Utils.isEmpty(auth)) {
				itemHandler = Uri.parse(getUriParseString(auth, ItemHandlerTable.NAME));
			}

			return itemHandler;
		}

		/**
		 * Gets the item table uri.
		 * 
		 * @param auth the authority to use in building the URI
		 * @return the uri for the item table
		 */
		private static Uri getItemUri(final String auth) {

			// Shared by every item builder, so the first non-empty auth seen here fixes all item
			// URIs.
			if (Utils.isEmpty(item) && !Utils.isEmpty(auth)) {
				item = Uri.parse(getUriParseString(auth, ItemTable.NAME));
			}

			return item;
		}

		/**
		 * Gets the base URI for the list table.
		 * 
		 * @param auth the authority to build the URI string with
		 * @return the URI for the list table
		 */
		private static Uri getListUri(final String auth) {

			// Same caching rule for every list builder.
			if (Utils.isEmpty(list) && !Utils.isEmpty(auth)) {
				list = Uri.parse(getUriParseString(auth, ListTable.NAME));
			}

			return list;
		}

		/**
		 * Gets the uri parse string.
		 * 
		 * @param auth the base for the URI
		 * @param eS the end of the string
		 * @return the uri parse string
		 */
		private static String getUriParseString(final String auth, final String eS) {
			return "content://" + auth + "/" + eS;
		}
	}

	/**
	 * Item to list mapping table.
	 */
	public static final class ItemListMap {
		/** Database table name. */
		public static final String NAME = "itemlistmap";

		/**
		 * Public constructor so the item list map can be accessed.
		 */
		public ItemListMap() {
			// does nothing on purpose
		}

		/**
		 * Database column names.
		 */
		public static final class Column {

			/** Database column name: display_order. */
			public static final String DISPLAY_ORDER = "display_order";

			/** Database column name: item id */
			public static final String ITEM_ID = "item_id";

			/** Database column name: list id */
			public static final String LIST_ID = "list_id";

			/**
			 * Public constructor so Column's can be accessed.
			 */
			public Column() {
				// does nothing on purpose
			}
		}

	}
	/**
	 * List table.
	 */
	public static final class ListTable extends Table {
		/** Database table name. */
		public static final String NAME = "list";

		/** MIME_DIR for main table */
		public static final String MIME_DIR = BASE_MIME_DIR + NAME;

		/** MIME_ITEM for main table */
		public static final String MIME_ITEM = BASE_MIME_ITEM + NAME;

		/**
		 * The column and projection classes stay instantiable, but the table class itself never
		 * is.
		 */
		private ListTable() {
			// should not be constructed
		}

		/**
		 * Database column names.
		 */
		public static final class Column {

			/** Database column name: description. */
			public static final String DESCRIPTION = "description";

			/** Database column name: display_order. */
			public static final String DISPLAY_ORDER = "display_order";

			/** Database column name: id. */
			public static final String ID = "_id";

			/** Database column name: name. */
			public static final String NAME = "name";

			/** Database column name: status. */
			public static final String STATUS = "status";

			/** Database column name: Json array of string tags. */
			public static final String TAGS = "tags";

			/** Database column name: item tracking_name. */
			public static final String TRACKING_NAME = "tracking_name";

			/** Database column name: key. */
			public static final String KEY = "key";

			/** Database column name: last_sync. */
			public static final String LAST_SYNC = "last_sync";

			/** Database column name: max_age. */
			public static final String MAX_AGE = "max_age";

			/** Database column name: JSON encoded type. */
			public static final String TYPES = "types";

			/** Database column name: etag. */
			public static final String ETAG = "etag";

			/** Database column name: images. */
			public static final String IMAGES = "images";

			/**
			 * Public constructor so Column's can be accessed.
			 */
			public Column() {
				// does nothing on purpose
			}
		}

		/**
		 * Database projection names.
		 */
		public static final class Projection {

			/** Database projection: description. */
			public static final String DESCRIPTION = "description";

			/** Database projection: display_order. */
			public static final String DISPLAY_ORDER = "display_order";

			/** Database projection: id. */
			public static final String ID = "_id";

			/** Database projection: name. */
			public static final String NAME = "name";

			/** Database projection: status. */
			public static final String STATUS = "status";

			/** Database projection: Json array of string tags. */
			public static final String TAGS = "tags";

			/** Database projection: item tracking_name. */
			public static final String TRACKING_NAME = "tracking_name";

			/** Database projection: key. */
			public static final String KEY = "key";

			/** Database projection: last_sync. */
			public static final String LAST_SYNC = "last_sync";

			/** Database projection: max_age. */
			public static final String MAX_AGE = "max_age";

			/** Database projection: JSON encoded type. */
			public static final String TYPES = "types";

			/** Database projection: Do Sync! */
			public static final String DO_SYNC = "do_sync";

			/** Database projection: etag. */
			public static final String ETAG = "etag";

			/** Database projection: images. */
			public static final String IMAGES = "images";

			/**
			 * Public constructor so Projection's can be accessed.
			 */
			public Projection() {
				// does nothing on purpose
			}
		}
	}
	/**
	 * ItemHandler table.
	 */
	public static final class ItemHandlerTable extends Table {
		/** Database table name. */
		public static final String NAME = "itemhandler";

		/** MIME_DIR for main table */
		public static final String MIME_DIR = BASE_MIME_DIR + NAME;

		/** MIME_ITEM for main table */
		public static final String MIME_ITEM = BASE_MIME_ITEM + NAME;

		/**
		 * Its type column is named "itemType", the same name the item tables use.
		 */
		private ItemHandlerTable() {
			// should not be constructed
		}

		/**
		 * Database column names.
		 */
		public static final class Column {

			/** Database column name: ID. */
			public static final String ID = "_id";

			/** Database column name: itemHandler. */
			public static final String ITEMHANDLER = "itemHandler";

			/** Database column name: type. */
			public static final String ITEMTYPE = "itemType";

			/**
			 * Public constructor so Column's can be accessed.
			 */
			public Column() {
				// does nothing on purpose
			}
		}
	}

	
	/**
	 * ItemDetail detail table.
	 */
	public static final class ItemDetailTable extends Table {
		/** Database table name. */
		public static final String NAME = "itemdetail";

		/** MIME_DIR for main table */
		public static final String MIME_DIR = BASE_MIME_DIR + NAME;

		/** MIME_ITEM for main table */
		public static final String MIME_ITEM = BASE_MIME_ITEM + NAME;

		/**
		 * Its ID column is "_id", as in the other tables.
		 */
		private ItemDetailTable() {
			// should not be constructed
		}

		/**
		 * Database column names.
		 */
		public static final class Column {

			/** Database column name: content. */
			public static final String CONTENT = "content";

			/** Database column name: etag. */
			public static final String ETAG = "etag";

			/** Database column name: ID. */
			public static final String ID = "_id";

			/** Database column name: last_sync. */
			public static final String LAST_SYNC = "last_sync";

			/** Database column name: max_age. */
			public static final String MAX_AGE = "max_age";

			/** Database column name: type. */
			public static final String ITEMTYPE = "itemType";

			/** Database column name: jsonItemDetail. */
			public static final String JSONITEMDETAIL = "jsonItemDetail";
			
			/** Database column name: url. */
			public static final String URL = "url";

			/**
			 * Public constructor so Column's can be accessed.
			 */
			public Column() {
				// does nothing on purpose
			}
		}

		/**
		 * Database projection names.
		 */
		public static final class Projection {

			/** Database projection: etag. */
			public static final String ETAG = "etag";

			/** Database projection: id. */
			public static final String ID = "_id";

			/** Database column name: last_sync. */
			public static final String LAST_SYNC = "last_sync";

			/** Database column name: max_age. */
			public static final String MAX_AGE = "max_age";

			/** Database column name: itemType. */
			public static final String ITEMTYPE = "itemType";

			/** Database projection: jsonItemDetail. */
			public static final String JSONITEMDETAIL = "jsonItemDetail";

			/** Database projection: url. */
			public static final String URL = "url";

			/**
			 * Public constructor so Projection's can be accessed.
			 */
			public Projection() {
				// does nothing on purpose
			}
		}
	}
	/**
	 * Item table.
	 */
	public static final class ItemTable extends Table {
		/** Database table name. */
		public static final String NAME = "item";

		/** MIME_DIR for main table */
		public static final String MIME_DIR = BASE_MIME_DIR + NAME;

		/** MIME_ITEM for main table */
		public static final String MIME_ITEM = BASE_MIME_ITEM + NAME;

		/**
		 * Item rows carry display_order and list_id only in Projection, not in Column.
		 */
		private ItemTable() {
			// should not be constructed
		}

		/**
		 * Database column names.
		 */
		public static final class Column {

			/** Database column name: content. */
			public static final String CONTENT = "content";

			/** Database column name: id. */
			public static final String ID = "_id";

			/** Database column name: name. */
			public static final String NAME = "name";

			/** Database column name: link. */
			public static final String LINK = "_links";

			/** Database column name: link hash. */
			public static final String LINKHASH = "link_hash";

			/** Database column name: type. */
			public static final String TYPE = "type";

			/** Database column name: jsonItem. */
			public static final String JSONITEM = "jsonItem";

			/** Database column name: itemType. */
			public static final String ITEMTYPE = "itemType";

			/** Database column name: images. */
			public static final String IMAGES = "images";

			/** Database column name: packageName. */
			public static final String PACKAGENAME = "packageName";

			/**
			 * Public constructor so Column's can be accessed.
			 */
			public Column() {
				// does nothing on purpose
			}
		}

		/**
		 * Database projection names.
		 */
		public static final class Projection {

			/** Database projection: display_order. */
			public static final String DISPLAY_ORDER = "display_order";

			/** Database projection: id. */
			public static final String ID = "_id";

			/** Database projection: name. */
			public static final String NAME = "name";

			/** Database projection: link. */
			public static final String LINK = "_links";

			/** Database projection: list_id. */
			public static final String LIST_ID = "list_id";

			/** Database projection: jsonItem. */
			public static final String JSONITEM = "jsonItem";

			/** Database projection: itemType. */
			public static final String ITEMTYPE = "itemType";

			/** Database projection: images. */
			public static final String IMAGES = "images";

			/**
			 * Public constructor so Projection's can be accessed.
			 */
			public Projection() {
				// does nothing on purpose
			}
		}

	}
	
	
	/**
	 * The Class CategoriesTable.
	 */
	public static final class CategoriesTable extends Table {

		/** The Constant NAME. */
		public static final String NAME = "categories";

		/** MIME_DIR for main table */
		public static final String MIME_DIR = BASE_MIME_DIR + NAME;

		/** MIME_ITEM for main table */
		public static final String MIME_ITEM = BASE_MIME_ITEM + NAME;

		/**
		 * Its ETAG column is named "categoriesEtag", unlike the "etag" column of the list and item
		 * detail tables.
		 */
		private CategoriesTable() {
			// should not be constructed
		}

		/**
		 * The Class Column.
		 */
		public static final class Column {

			/** The Constant ID. */
			public static final String ID = "_id";
			/** The Constant NAME. */
			public static final String NAME = "name";
			/** The Constant INFOURL. */
			public static final String INFOURL = "infoUrl";
			/** The Constant CATEGORIESURL. */
			public static final String CATEGORIESURL = "categoriesUrl";
			/** The Constant ETAG. */
			public static final String ETAG = "categoriesEtag";
			/** The Constant CATEGORIESLASTSYNC. */
			public static final String CATEGORIESLASTSYNC = "categoriesLastSync";
			/** The Constant CATEGORIESMAXAGE. */
			public static final String CATEGORIESMAXAGE = "categoriesMaxAge";
			/** The Constant REGISTERLASTSYNC. */
			public static final String REGISTERLASTSYNC = "register_last_sync";
			/** The Constant LASTSYNCSTATUS. */
			public static final String LASTSYNCSTATUS = "last_sync_status";
			/** The Constant CHANNELMETADATA. */
			public static final String CHANNELMETADATA = "channelMetaData";
			/** The Constant PUSHINFO. */
			public static final String PUSHINFO = "pushinfo";
			/** The Constant REGISTERRETRYINTERVAL. */
			public static final String REGISTERRETRYINTERVAL = "register_retry_interval";

			/** The Constant CHANNELMETAURL. */
			public static final String CHANNELMETAURL = "channelMetaUrl";

			/** The Constant CHANNELMETAETAG. */
			public static final String CHANNELMETAETAG = "channelMetaEtag";

			/**
			 * Instantiates a new column.
			 */
			public Column() {
				// nothing to do here
			}
		}

		/**
		 * The Class Projection.
		 */
		public static final class Projection {

			/** The Constant ID. */
			public static final String ID = "_id";
			/** The Constant NAME. */
			public static final String NAME = "name";
			/** The Constant INFOURL. */
			public static final String INFOURL = "infoUrl";
			/** The Constant CATEGORIESURL. */
			public static final String CATEGORIESURL = "categoriesUrl";
			/** The Constant ETAG. */
			public static final String ETAG = "categoriesEtag";
			/** The Constant CATEGORIESLASTSYNC. */
			public static final String CATEGORIESLASTSYNC = "categoriesLastSync";
			/** The Constant CATEGORIESMAXAGE. */
			public static final String CATEGORIESMAXAGE = "categoriesMaxAge";
			/** The Constant REGISTERLASTSYNC. */
			public static final String REGISTERLASTSYNC = "register_last_sync";
			/** The Constant LASTSYNCSTATUS. */
			public static final String LASTSYNCSTATUS = "last_sync_status";
			/** The Constant CHANNELMETADATA. */
			public static final String CHANNELMETADATA = "channelMetaData";

			/** The Constant PUSHINFO. */
			public static final String PUSHINFO = "pushinfo";

			/** The Constant REGISTERRETRYINTERVAL. */
			public static final String REGISTERRETRYINTERVAL = "register_retry_interval";

			/** The Constant CHANNELMETAURL. */
			public static final String CHANNELMETAURL = "channelMetaUrl";

			/** The Constant CHANNELMETAETAG. */
			public static final String CHANNELMETAETAG = "channelMetaEtag";

			/** The Constant KEY. */
			public static final String KEY = "key";

			/**
			 * Instantiates a new Projection.
			 */
			public Projection() {
				// nothing to do here
			}

		}

	}
}
