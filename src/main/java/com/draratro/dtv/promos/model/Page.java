package com.draratro.dtv.promos.model;

import android.app.Activity;
import android.content.Context;

import app.core.PromoPrefsStore;

import com.draratro.dtv.promos.activities.InitialSetupActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import util.StringUtil;

import logging.Logger;

/**
 *
 * This class provides access to Page items used in Promos.
 *
 */
public class Page extends ErabuItem{

	/**
	 * ENUM of supported image locations in pages
	 * 
	 *
	 */
	public enum IMAGELOCATION {
		fullscreen, inline
	}

	/**
	 * ENUM of supported page layout types
	 * 
	 *
	 */
	public enum LAYOUTTYPE {
		ISW, ISWReg, AppReg, ISWSkip, RegSubmit
	}

	/**
	 * Skip logic definition parsed from the skipLogic JSON of a page.
	 */
	public static class SkipLogic {

		/**
		 * Inner class that defines a single rule from the Skip Logic definition.
		 * Values are read from preferences or from localized setup values.
		 */
		public static class SkipLogicRule {

			public String type;
			public String key;
			public String match;
			public String value;

			/**
			 * Determines if the value obtained for the type-key pair
			 * satisfies the match condition of this rule
			 */
			public boolean isValid(Context context) {
				String resp = null;

				switch (this.type) {
					case "preference":
						PromoPrefsStore prefs = PromoPrefsStore.getInstance( context );
						resp = prefs.getPreferenceAsString(this.key);
						break;
					case "localized":
						if (context instanceof InitialSetupActivity) {
							resp = ((InitialSetupActivity) context).getSetupValue(this.key);
						}
						break;
					default:
						break;
				}

				switch (this.match) {
					case "equals":
						return resp!= null && resp.equals(this.value);
					case "defined":
						return resp != null;
					case "contains":
						return resp != null && resp.contains(this.value);
					case "undefined":
						return resp == null;
					// A missing value fails notEqual. Use "undefined" to match absence.
					case "notEqual":
						return resp != null && !resp.equals(this.value);
				}

				// An unrecognised match keyword never passes.
				return false;
			}

		}

		public String format;
		public List<List<SkipLogicRule>> cond;

	}

	private static final String TAG = Page.class.getSimpleName();
	private final static int MAX_VERSION_SUPPORT = 1;

	private final static int SKIP_LOGIC_CONFIG_VERSION_SUPPORTED = 1;
	/* description of the page */
	private String description;
	public final static String DETAIL = "detailMediaUrl";
	private String detailMediaUrl;
	private IMAGELOCATION imageLayout;
	/**
	 * Must equal the number of numbered inputConfig and inputLabel fields. The accessors build
	 * field names like "inputConfig3" from it, so renaming those fields makes the lookups fail
	 * quietly.
	 */
	private final int TOTAL_BUTTONS = 5;
	private Map<String, String> inputConfig1;
	private Map<String, String> inputConfig2;
	private Map<String, String> inputConfig3;
	private Map<String, String> inputConfig4;
	private Map<String, String> inputConfig5;
	private String inputLabel1;
	private String inputLabel2;
	private String inputLabel3;
	private String inputLabel4;
	private String inputLabel5;
	private LAYOUTTYPE layoutType;

	/**
	 * Page level config fields
	 */
	private Map<String, String> pageConfig;

	/**
	 * Skip logic JSON, see {@link SkipLogic}
	 */
	private String skipLogic;


	private Map<String, String> qrCodeLocation;

	private boolean qrCodeIncludeLogo;

	private String qrCodeUrl;

	private String title;

	private int version;

	
	/**
	 * Pages with a version above MAX_VERSION_SUPPORT are hidden.
	 */
	private boolean shouldInclude() {
		return this.version <= Page.MAX_VERSION_SUPPORT;
	}

	public String getDescription() {
		return this.description;
	}



	public String getDetailMediaUrl() {
		return this.detailMediaUrl;
	}


	public IMAGELOCATION getImageLayout() {
		return this.imageLayout;
	}

	/**
	 * Reads the inputConfig field of the given position (1 to TOTAL_BUTTONS)
	 * through reflection.
	 *
	 * @return the config, or null if the position is out of range or the field cannot be read
	 */
	@SuppressWarnings({"unchecked"})
	public Map<String,String> getInputConfig(int position) {

			Map<String, String> rtn = null;

			// Positions run from 1 to TOTAL_BUTTONS. For example, 0 or 6 returns null without any
			// reflection.
			if(position > 0 && position <= this.TOTAL_BUTTONS) {

				try {
					// getDeclaredField only searches the runtime class itself. On a subclass of
					// Page the lookup throws, and null is returned.
					Class<?> classObj = this.getClass();
					Field fieldObj = classObj.getDeclaredField("inputConfig"+position);
					fieldObj.setAccessible(true);
					rtn = ( Map<String, String>) fieldObj.get(this);
				} catch (Exception e) {
					return null;
				}

			}

	    return rtn;
    }

	/**
	 * See {@link Page#getInputConfig(int)}
	 */
	public String getInputLabel(int position) {
		String rtn = null;

		if(position > 0 && position <= this.TOTAL_BUTTONS) {
			try {
				Class<?> classObj = this.getClass();
				Field fieldObj = classObj.getDeclaredField("inputLabel"+position);
				fieldObj.setAccessible(true);
				rtn = (String) fieldObj.get(this);
			} catch (Exception e) {
				return null;
			}
		}
	    return rtn;
    }

	public LAYOUTTYPE getLayoutType() {
		return this.layoutType;
	}

	public Map<String, String> getPageConfig() {
		return this.pageConfig;
	}

	public Map<String,String> getQrCodeLocation() {
	    return this.qrCodeLocation;
    }

	public String getQrCodeUrl() {
	    return this.qrCodeUrl;
    }

	public String getSkipLogic()
	{
		return this.skipLogic;
	}

	public String getTitle() {
		return this.title;
	}

	public int getTotalButtons() {
		return this.TOTAL_BUTTONS;
	}

	public int getVersion() {
		return this.version;
	}

	public boolean isQrCodeIncludeLogo() {
	    return this.qrCodeIncludeLogo;
    }

	/**
	 * Sets the description text of the page
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	public void setDetailMediaUrl(String detailMediaUrl) {
		this.detailMediaUrl = detailMediaUrl;
	}

	public void setImageLayout(IMAGELOCATION imageLayout) {
		this.imageLayout = imageLayout;
	}

	/**
	 * See {@link Page#getInputConfig(int)}
	 * @return true if properly set
	 */
	public boolean setInputConfig(int position, Map<String, String> preppedConfig)
	{

			boolean rtn = false;
			// Returns false for an out-of-range position or when the field cannot be set.
			if (position > 0 && position <= this.TOTAL_BUTTONS) {
					try {
						Class<?> classObj = this.getClass();
						Field fieldObj = classObj.getDeclaredField("inputConfig"+position);
						fieldObj.setAccessible(true);
						fieldObj.set(this, preppedConfig);
						rtn = true;
					} catch (Exception e) {
						rtn = false;
					}
			}
	    return rtn;
    }

	/**
	 * See {@link Page#getInputConfig(int)}
	 * @return true if properly set
	 */
	public boolean setInputLabel(int position, String config)
	{

		boolean rtn = false;

		if(position > 0 && position <= this.TOTAL_BUTTONS) {
			try {
						Class<?> classObj = this.getClass();
						Field fieldObj = classObj.getDeclaredField("inputLabel"+position);
						fieldObj.setAccessible(true);
						fieldObj.set(this, config);
						rtn = true;
			} catch (Exception e) {
					rtn = false;
			}
		}
	    return rtn;
    }

	public void setLayoutType(LAYOUTTYPE layoutType) {
		this.layoutType = layoutType;
	}

	public void setPageConfig(Map<String, String> pageConfig) {
		this.pageConfig = pageConfig;
	}

	public void setQrCodeIncludeLogo(boolean qrCodeIncludeLogo) {
	    this.qrCodeIncludeLogo = qrCodeIncludeLogo;
    }

	public void setQrCodeLocation(Map<String, String> qrCodeLocation) {
	    this.qrCodeLocation = qrCodeLocation;
    }

	public void setQrCodeUrl(String qrCodeUrl) {
	    this.qrCodeUrl = qrCodeUrl;
    }

	public void setSkipLogic(String skipLogic)
	{
		this.skipLogic = skipLogic;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	@Override
	public boolean shouldShow(Context context) {

		return super.shouldShow(context) &&
				this.shouldInclude();
	}

	/**
	 * Evaluates the skip logic of this page. The page is skipped when every rule
	 * of any condition group is valid, or when the skip logic format is not a
	 * supported version.
	 */
	public boolean shouldSkip(final Activity act) {

		boolean shouldSkip = false;

		// A null or empty skipLogic never skips the page.
		if (!StringUtil.isEmpty(this.skipLogic)) {

			Gson gsonB = new GsonBuilder()
					.setLenient()
					.create();

			try {

				SkipLogic logic = gsonB.fromJson(this.skipLogic, SkipLogic.class);

				Integer formatNum = null;

				try {
					// A missing format also throws NumberFormatException here, which leaves
					// formatNum null.
					formatNum = Integer.parseInt(logic.format);
				} catch (NumberFormatException nfe) {
					// do nothing, format stays null
				}

				// Only formats up to the supported version are evaluated. For example, "1" runs
				// the rules, while "2", "abc" or a missing format skips the page outright.
				if (formatNum != null && formatNum <= SKIP_LOGIC_CONFIG_VERSION_SUPPORTED) {


					// Groups are checked in order, and the first fully valid group ends the loop.
					// A group with no rules counts as valid. An empty cond list never skips.
					outer: for (int i=0;logic.cond != null && i < logic.cond.size(); i++) {

						List<SkipLogic.SkipLogicRule> cond = logic.cond.get(i);

						boolean match = true;
						inner: for (int c=0; c < cond.size(); c++) {
							// The activity is passed as the context, so "localized" rules can read
							// setup values when it is an InitialSetupActivity.
							if (!cond.get(c).isValid(act)) {
								match = false;
								break inner;
							}
						}

						if (match) {
							shouldSkip = true;
							break outer;
						}

					}

				} else {
					// unsupported or unreadable format
					shouldSkip = true;
				}

			} catch (JsonSyntaxException jpe) {
				// do nothing there, false return
			}

		}

		Logger.log(TAG, "shouldskip = " + shouldSkip);
		return shouldSkip;
	}

}
