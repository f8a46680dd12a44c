/*
 * Models one photo stripe: a layout with a fixed number of image slots, each holding an original
 * and a processed image path, plus the rendered stripe image, description, frame, posterize and
 * venue settings. It is stored through ORMLite, with createNew inserting a fresh stripe via the
 * DAO, and can be passed in a Parcel. The slot arrays are sized from the layout at construction,
 * filled through setImage, reordered by swapImage, and checked by isComplete and
 * getFirstEmptySlotPosition. postRenderCleanUp deletes the processed files and nulls both arrays,
 * so slot methods called afterwards find null arrays.
 */
package co.zensaria.model;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import co.zensaria.R;
import co.zensaria.stripe.StripeDefinitionsFactory;
import co.zensaria.stripe.StripeDefinitionsFactory.StripeLayout;
import co.zensaria.util.IOHelper;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.Date;

import shared.AndroidUtils;

@DatabaseTable
public class Stripe implements Parcelable {
	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * Both path arrays are stored serialized; each index is a slot and null means the slot is
	 * empty.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private String[] originalImages;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private String[] processedImages;
	@DatabaseField
	@Deprecated
	private int imageCount;
	@DatabaseField
	private Date creationDate;
	@DatabaseField
	private String stripeImage;
	@DatabaseField
	private String description;
	@DatabaseField
	private StripeLayout stripeLayout;
	@DatabaseField
	private int frameSize = 0;
	@DatabaseField
	private int frameColor = Color.WHITE;
	@DatabaseField
	private int posterizeLevel = 0;
	@DatabaseField
	private String venueId;
	@DatabaseField
	private String venueName;

	/**
	 * Marked as deprecated to scare off ORM users. Please use
	 * {@code Stripe#createNew} instead
	 */
	@Deprecated
	public Stripe() {
		// Required by ORMLite
	}

	/**
	 * Creates a stripe with empty image slots for the given layout.
	 * 
	 * @param stripeLayout layout defining the number of slots
	 */
	public Stripe(StripeLayout stripeLayout) {
		this.stripeLayout = stripeLayout;
		// The slot count comes from the layout's static info, and both arrays get that length so
		// one slot index addresses the same position in each.
		int slots = StripeDefinitionsFactory
				.getStripeStaticInfo(stripeLayout)
				.getSlotCount();
		originalImages = new String[slots];
		processedImages = new String[slots];
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOriginalImage(int whichImage) {
		return originalImages[whichImage];
	}

	public String[] getOriginalImages() {
		return originalImages;
	}

	public void setOriginalImages(String[] originalImages) {
		this.originalImages = originalImages;
	}

	public String getProcessedImage(int whichImage) {
		return processedImages[whichImage];
	}

	public String[] getProcessedImages() {
		return processedImages;
	}

	public void setProcessedImages(String[] processedImages) {
		this.processedImages = processedImages;
	}

	/**
	 * Counts processed images (not original images) so remember to process them
	 *
	 * @return loaded photos count
	 */
	public int getImageCount() {
		// Counts only non-null processed paths, so a slot with just an original image is not
		// counted; the persisted imageCount field is not read here.
		int i = 0;
		for (String path : processedImages)
			if (path != null)
				i++;
		return i;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public String getStripeImage() {
		return stripeImage;
	}

	public Uri getStripeImageUri() {
		return Uri.parse(stripeImage);
	}

	public void setStripeImage(String stripeImage) {
		this.stripeImage = stripeImage;
	}

	public String getDescription() {
		return description;
	}

	public String getDescriptionOrPlaceholder(Context context) {
		// Falls back to the string resource when description is null or empty.
		return (description == null || description.length() <= 0) ?
				context.getResources().getString(R.string.stripe_no_description) :
				description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public StripeLayout getStripeLayout() {
		return stripeLayout;
	}

	public void setStripeLayout(StripeLayout stripeLayout) {
		this.stripeLayout = stripeLayout;
	}

	public int getFrameSize() {
		return frameSize;
	}

	public void setFrameSize(int frameSize) {
		this.frameSize = frameSize;
	}

	public int getFrameColor() {
		return frameColor;
	}

	public void setFrameColor(int frameColor) {
		this.frameColor = frameColor;
	}

	public int getPosterizeLevel() {
		return posterizeLevel;
	}

	public void setPosterizeLevel(int posterizeLevel) {
		this.posterizeLevel = posterizeLevel;
	}

	public String getVenueId() {
		return venueId;
	}

	public void setVenueId(String venueId) {
		this.venueId = venueId;
	}

	public String getVenueName() {
		return venueName;
	}

	public void setVenueName(String venueName) {
		this.venueName = venueName;
	}

	public boolean isComplete() {
		for (String path : processedImages)
			if (path == null)
				return false;
		return true;
	}

	public boolean isRendered() {
		return stripeImage != null && stripeImage.length() > 0;
	}

	/**
	 * Null arguments leave that slot's existing path in place, so the original and processed paths
	 * can be set in separate calls.
	 */
	public void setImage(String originalImagePath, String processedImagePath,
						 int whichSlot) {
		if (originalImagePath != null)
			originalImages[whichSlot] = originalImagePath;
		if (processedImagePath != null)
			processedImages[whichSlot] = processedImagePath;
	}

	public void clearProcessedImage(int whichSlot) {
		processedImages[whichSlot] = null;
	}

	/**
	 * Swaps both arrays at the same indices so each slot keeps its original and processed paths
	 * paired.
	 */
	public void swapImage(int slotA, int slotB) {
		AndroidUtils.arraySwap(originalImages, slotA, slotB);
		AndroidUtils.arraySwap(processedImages, slotA, slotB);
	}

	/**
	 * When the stripe is rendered we will no longer need the images so let's
	 * clean up
	 */
	public void postRenderCleanUp() {
		// Any NullPointerException from removing one slot's file is logged and the loop goes on to
		// the remaining slots.
		for (int i = 0; i < processedImages.length; i++) {
			try {
				IOHelper.removeFile(processedImages[i]);
			} catch (NullPointerException e) {
				Log.e("IOHelper", "File has null path");
			}
		}

		// Both path arrays are dropped once the files are removed; the rendered stripeImage stays.
		originalImages = null;
		processedImages = null;
	}

	/**
	 * Determines the position of the next empty image slot
	 * 
	 * @return index of the first empty slot, or the slot count if all are filled
	 */
	public int getFirstEmptySlotPosition() {
		int i = 0;
		// Stops at the first null processed path; e.g. paths A, null, C give 1, and three filled
		// slots give 3.
		while (i < processedImages.length && processedImages[i] != null) {
			i++;
		}
		return i;
	}

	public static Stripe createNew(Dao<Stripe, Integer> stripeDao,
			StripeLayout stripeLayout) throws SQLException {
		Stripe s = new Stripe(stripeLayout);
		// createIfNotExists persists the new stripe and returns the stored object.
		return stripeDao.createIfNotExists(s);
	}

	// #region TOSTRING
	// -----------------------------------------------------------------------------------------------

	@Override
	public String toString() {
		return description != null ? description : "";
	}

	// #endregion

	// #region PARCELABLE
	// -----------------------------------------------------------------------------------------------

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);

		// Each array is written as its length followed by its contents, with 0 standing for a null
		// array; the Parcel constructor reads fields in this exact order, so the two methods must
		// change together.
		if (originalImages != null) {
			dest.writeInt(originalImages.length);
			dest.writeStringArray(originalImages);
		} else
			dest.writeInt(0);
		if (processedImages != null) {
			dest.writeInt(processedImages.length);
			dest.writeStringArray(processedImages);
		} else
			dest.writeInt(0);

		dest.writeInt(imageCount);
		// creationDate and stripeLayout are dereferenced here, so a stripe needs both set before
		// it is parcelled.
		dest.writeLong(creationDate.getTime());
		dest.writeString(stripeImage);
		dest.writeString(description);
		// The layout travels as its ordinal and is rebuilt with values(), so reordering the enum
		// constants would map parcels to other layouts.
		dest.writeInt(stripeLayout.ordinal());
		dest.writeInt(frameSize);
		dest.writeInt(frameColor);
		dest.writeInt(posterizeLevel);
		dest.writeString(venueId);
		dest.writeString(venueName);
	}

	private Stripe(Parcel in) {
		id = in.readInt();

		int arrLen = in.readInt();
		// A length of 0 leaves the array null, so an empty array written out comes back as null.
		if (arrLen > 0) {
			originalImages = new String[arrLen];
			in.readStringArray(originalImages);
		}

		arrLen = in.readInt();
		if (arrLen > 0) {
			processedImages = new String[arrLen];
			in.readStringArray(processedImages);
		}

		imageCount = in.readInt();
		creationDate = new Date(in.readLong());
		stripeImage = in.readString();
		description = in.readString();
		stripeLayout = StripeLayout.values()[in.readInt()];
		frameSize = in.readInt();
		frameColor = in.readInt();
		posterizeLevel = in.readInt();
		venueId = in.readString();
		venueName = in.readString();
	}

	public static final Parcelable.Creator<Stripe> CREATOR = new Parcelable.Creator<Stripe>() {
		public Stripe createFromParcel(Parcel in) {
			return new Stripe(in);
		}

		public Stripe[] newArray(int size) {
			return new Stripe[size];
		}
	};
	// #endregion

}
