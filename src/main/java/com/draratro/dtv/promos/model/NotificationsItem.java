package com.draratro.dtv.promos.model;

import com.draratro.dtv.promos.util.notifications.NotificationUtil.NotificationCategory;
import com.draratro.dtv.promos.util.notifications.NotificationUtil.NotificationPopupTime;
import com.draratro.dtv.promos.util.notifications.NotificationUtil.NotificationPriority;

import java.io.Serializable;
import java.util.Locale;

/**
 * Holds one notification's display settings. It is Serializable, so every field type kept here
 * must stay serializable.
 */
public class NotificationsItem implements Serializable
{

	private NotificationCategory category;
	private String description;
	private int icon;
	private String iconUrl;
	private String id;
	private NotificationPopupTime popupTime;
	private NotificationPriority priority;
	private String thumbnailUrl;
	private String title;
	private boolean isEnabled;

	/**
	 * Constructor of a NotificationsItem instance
	 * 
	 * @param id
	 *            Notification ID
	 * @param title
	 *            Notification title
	 * @param description
	 *            Notification description
	 * @param icon
	 *            Resource ID of the icon image
	 * @param category
	 *            ENUM of notification category
	 * @param priority
	 *            ENUM of notification priority
	 * @param popupTime
	 *            ENUM of notification popup time
	 */
	public NotificationsItem(String id, String title, String description, int icon, NotificationCategory category, NotificationPriority priority,
			NotificationPopupTime popupTime, boolean isEnabled)
	{
		this.setId(id);
		this.setTitle(title);
		this.setDescription(description);
		this.setIcon(icon);
		this.setCategory(category);
		this.setPriority(priority);
		this.setPopupTime(popupTime);
		this.setEnabled(isEnabled);
	}

	/**
	 * Constructor of a NotificationsItem instance
	 * 
	 * @param id
	 *            Notification ID
	 * @param title
	 *            Notification title
	 * @param description
	 *            Notification description
	 * @param icon
	 *            Resource ID of the icon image
	 * @param category
	 *            ENUM of notification category
	 * @param priority
	 *            ENUM of notification priority
	 * @param popupTime
	 *            ENUM of notification popup time
	 * @param imgUrlIcon
	 *            Icon image url
	 * @param imgUrlThumb
	 *            Thumbnail image url
	 */
	public NotificationsItem(String id, String title, String description, int icon, 
			NotificationCategory category,
			NotificationPriority priority, NotificationPopupTime popupTime, String imgUrlIcon, String imgUrlThumb, boolean isEnabled)
	{
		this.setId(id);
		this.setTitle(title);
		this.setDescription(description);
		this.setIcon(icon);
		this.setCategory(category);
		this.setPriority(priority);
		this.setPopupTime(popupTime);
		this.setIconUrl(imgUrlIcon);
		this.setThumbnailUrl(imgUrlThumb);
		this.setEnabled(isEnabled);
	}

	/**
	 * Retrieves the category of this notification.
	 * 
	 * @return ENUM of notification category
	 */
	public NotificationCategory getCategory()
	{
		return this.category;
	}

	/**
	 * Retrieves the description for this notification.
	 * 
	 * @return Description of this notification
	 */
	public String getDescription()
	{
		return this.description;
	}

	/**
	 * Retrieves the drawable resource id of the icon for this notification.
	 * 
	 * @return Resource of the icon image
	 */
	public int getIcon()
	{
		return this.icon;
	}

	/**
	 * Retrieves the URL of the icon image for this notification.
	 * 
	 * @return URL string
	 */
	public String getIconUrl()
	{
		return this.iconUrl;
	}

	/**
	 * Retrieves the ID of this notification.
	 * 
	 * @return ID of this notification
	 */
	public String getId()
	{
		return this.id;
	}

	/**
	 * Retrieves the popup timeout of this notification.
	 * 
	 * @return ENUM of popup timeout of this notification
	 */
	public NotificationPopupTime getPopupTime()
	{
		return this.popupTime;
	}

	/**
	 * Retrieves the priority of this notification.
	 * 
	 * @return Priority of this notification
	 */
	public NotificationPriority getPriority()
	{
		return this.priority;
	}

	/**
	 * Retrieves the URL of the thumbnail image for this notification.
	 * 
	 * @return URL string
	 */
	public String getThumbnailUrl()
	{
		return this.thumbnailUrl;
	}

	/**
	 * Retrieves the title of this notification.
	 * 
	 * @return Title of this notification
	 */
	public String getTitle()
	{
		return this.title;
	}

	/**
	 * Retrieves the status of the notification item
	 * 
	 * @return True if the notification item is enabled, otherwise false
	 */
	public boolean isEnabled()
	{
		return this.isEnabled;
	}

	/**
	 * Sets the category of this notification.
	 * 
	 * @param category
	 *            ENUM of notification category
	 */
	public void setCategory(NotificationCategory category)
	{
		this.category = category;
	}

	/**
	 * Sets the description of this notification.
	 * 
	 * @param description
	 *            Description of this notification
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * Sets the status of the notification item.
	 * 
	 * @param isEnabled
	 *            Status of the notification item
	 */
	public void setEnabled(boolean isEnabled)
	{
		this.isEnabled = isEnabled;
	}

	/**
	 * Sets the drawable resource id of the icon of this notification.
	 * 
	 * @param icon
	 *            Resource id of the icon image
	 */
	public void setIcon(int icon)
	{
		this.icon = icon;
	}

	/**
	 * Sets the URL of the icon image for this notification.
	 * 
	 * @param iconUrl
	 *            URL string of the icon image
	 */
	public void setIconUrl(String iconUrl)
	{
		this.iconUrl = iconUrl;
	}

	/**
	 * Sets the unique id of the notification.
	 * 
	 * @param id
	 *            Unique ID of the notification
	 */
	public void setId(String id)
	{
		this.id = id;
	}

	/**
	 * Sets the popup timeout of this notification.
	 * 
	 * @param popupTime
	 *            Popup timeout of the notification
	 */
	public void setPopupTime(NotificationPopupTime popupTime)
	{
		this.popupTime = popupTime;
	}

	/**
	 * Sets the priority of this notification.
	 * 
	 * @param priority
	 *            Priority of the notification
	 */
	public void setPriority(NotificationPriority priority)
	{
		this.priority = priority;
	}

	/**
	 * Sets the URL of the thumbnail for this notification.
	 * 
	 * @param thumbnailUrl
	 *            URL of the thumbnail of this notification
	 */
	public void setThumbnailUrl(String thumbnailUrl)
	{
		this.thumbnailUrl = thumbnailUrl;
	}

	/**
	 * Sets the title of this notification.
	 * 
	 * @param title
	 *            Title of the notification
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * Updates parameters for the notification
	 * 
	 * @param importance
	 *            Name of the NotificationCategory
	 * @param popup
	 *            Popup setting: none, short or long
	 */
	public void updateNotificationItem(String importance, String popup)
	{

		if (importance != null)
		{
			try
			{
				// The name is upper-cased with Locale.ENGLISH so the lookup does not depend on the
				// device locale. For example, "foo" looks up the constant FOO.
				NotificationCategory category = NotificationCategory.valueOf(importance.toUpperCase(Locale.ENGLISH));
				setCategory(category);

			}
			catch (Exception e)
			{
				// do nothing. Keep default.
			}
		}

		if (popup != null)
		{
			// Matching is case-sensitive, and any other value changes nothing. "none" lowers the
			// priority but keeps the current popup time. "long" and "short" set both the priority
			// and the popup time.
			switch (popup)
			{
			case "none":
				setPriority(NotificationPriority.LOW);
				break;
			case "long":
				setPriority(NotificationPriority.HIGH);
				setPopupTime(NotificationPopupTime.LONG);
				break;
			case "short":
				setPriority(NotificationPriority.HIGH);
				setPopupTime(NotificationPopupTime.SHORT);
				break;
			}
		}

	}
}
