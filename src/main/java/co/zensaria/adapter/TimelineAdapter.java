/*
 * Lists stripes as rows showing the stripe image scaled to the list width, a description, and a
 * relative creation date and venue name styled as tappable links. getView binds each row and
 * stores the row position in the tags of the image, share, date and location views. Taps on the
 * image and share views come back through onClick; taps on the date and location come through two
 * shared ClickableSpans. All four read the position from the tapped view's tag and pass it, with
 * the stripe, to the OnElementClickedListener if one is set.
 */
package co.zensaria.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.zensaria.R;
import co.zensaria.model.Stripe;
import co.zensaria.stripe.StripeDefinitionsFactory;
import co.zensaria.stripe.StripeStaticInfo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

public class TimelineAdapter extends ArrayAdapter<Stripe> implements View.OnClickListener {

	public interface OnElementClickedListener {
		public void onImageClicked(int position, Stripe stripe);

		public void onLocationClicked(int position, Stripe stripe);

		public void onDateClicked(int position, Stripe stripe);

		public void onShareClicked(int position, Stripe stripe);
	}

	private final List<Stripe> objects;
	private final LayoutInflater inflater;
	private int linkSpanColor;

	/**
	 * Shared by every row: memory caching, blanking the image view before each load so a recycled
	 * row doesn't show the previous stripe, and a 150 ms fade-in.
	 */
	DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).resetViewBeforeLoading(true).displayer(new FadeInBitmapDisplayer(150)).build();

	private ClickableSpan locationClickSpan;
	private ClickableSpan dateClickSpan;
	private OnElementClickedListener onElementClickedListener;

	public TimelineAdapter(Activity activity, List<Stripe> objects) {
		// The application context backs both the adapter and the inflater; the description view id
		// goes to ArrayAdapter, but getView does its own binding.
		super(activity.getApplicationContext(), R.layout.row_timeline_stripe, R.id.stripe_description, objects);
		this.objects = objects;
		inflater = LayoutInflater.from(activity.getApplicationContext());

		linkSpanColor = getContext().getResources().getColor(R.color.white_dark_transparent);

		// One span instance serves every row: the tapped TextView's tag, set to the row position
		// in setStripeLocation, tells which stripe was hit, and updateDrawState only removes the
		// underline.
		locationClickSpan = new ClickableSpan() {
			@Override
			public void onClick(View view) {
				if (onElementClickedListener != null) {
					int position = (Integer) view.getTag();
					onElementClickedListener.onLocationClicked(position, getItem(position));
				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}
		};

		// Same scheme as the location span, with the position tag set in setStripeDate.
		dateClickSpan = new ClickableSpan() {
			@Override
			public void onClick(View view) {
				if (onElementClickedListener != null) {
					int position = (Integer) view.getTag();
					onElementClickedListener.onDateClicked(position, getItem(position));
				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}
		};

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StripeViewHolder viewHolder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_timeline_stripe, parent, false);
			viewHolder = new StripeViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.stripe_picture);
			viewHolder.shareImage = convertView.findViewById(R.id.stripe_share);
			viewHolder.stripeDescription = (TextView) convertView.findViewById(R.id.stripe_description);
			viewHolder.stripeDate = (TextView) convertView.findViewById(R.id.stripe_date);
			viewHolder.stripeLocation = (TextView) convertView.findViewById(R.id.stripe_location);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (StripeViewHolder) convertView.getTag();
		}

		Stripe stripe = objects.get(position);
		if (stripe != null) {
			// Position tags are rewritten on every bind because recycled views still carry the
			// previous row's position.
			viewHolder.shareImage.setTag(position);
			viewHolder.shareImage.setOnClickListener(this);

			viewHolder.imageView.setTag(position);
			viewHolder.imageView.setOnClickListener(this);

			setStripeDescription(stripe, viewHolder.stripeDescription);
			setStripeDate(position, stripe, viewHolder.stripeDate);
			setStripeLocation(position, stripe, viewHolder.stripeLocation);

			// Sizes the image view from the stripe layout's dimensions and the list width before
			// the image is loaded into it.
			calculateScaledStripeHeight(stripe, parent, viewHolder.imageView);

			ImageLoader.getInstance().displayImage(stripe.getStripeImageUri().toString(), viewHolder.imageView, displayImageOptions);

		}

		return convertView;
	}

	private void calculateScaledStripeHeight(Stripe stripe, ViewGroup boundingContainer, View stripeImageView) {
		StripeDefinitionsFactory.StripeLayout stripeLayout = stripe.getStripeLayout();
		StripeStaticInfo stripeStaticInfo = StripeDefinitionsFactory.getStripeStaticInfo(stripeLayout);
		// Scales the layout's full size to the container width while keeping its proportions: a
		// 1200x400 layout in a 600 px wide list gives a ratio of 2.0 and a 600x200 view. Math.ceil
		// rounds fractional pixels up. If the list width is still 0, the ratio is infinite and
		// both sizes come out 0.
		float scaleRatio = (float) stripeStaticInfo.getTotalWidth() / boundingContainer.getWidth();
		int stripeImageWidth = (int) Math.ceil((float) stripeStaticInfo.getTotalWidth() / scaleRatio);
		int stripeImageHeight = (int) Math.ceil((float) stripeStaticInfo.getTotalHeight() / scaleRatio);
		// LinearLayout params, so the image's parent in the row layout must be a LinearLayout.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(stripeImageWidth, stripeImageHeight);
		stripeImageView.setLayoutParams(lp);
	}

	@Override
	public void onClick(View v) {
		// Null when the view was never bound with a position; the view id picks the callback, and
		// any other id is ignored.
		Integer position = (Integer) v.getTag();

		switch (v.getId()) {
			case R.id.stripe_picture:
				if (position != null && onElementClickedListener != null) {
					onElementClickedListener.onImageClicked(position, objects.get(position));
				}
				break;

			case R.id.stripe_share:
				if (position != null && onElementClickedListener != null) {
					onElementClickedListener.onShareClicked(position, objects.get(position));
				}
				break;

			default:
				break;
		}

	}

	private void setStripeDescription(Stripe stripe, TextView stripeDescription) {
		if (stripe.getDescription() != null && stripe.getDescription().length() > 0) {
			stripeDescription.setText(stripe.getDescription());
		} else {
			stripeDescription.setText(R.string.stripe_no_description);
		}
	}

	private void setStripeDate(int position, Stripe stripe, TextView stripeDate) {
		Date date = stripe.getCreationDate();

		// A recycled view may have been hidden for a stripe with no date, so it is made visible
		// again whenever a date exists.
		if (date != null) {
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

			// PrettyTime is anchored at the current time on each bind, so the relative text stays
			// fixed until the row is bound again; the locale is fixed to US whatever the device
			// setting.
			PrettyTime prettyTime = new PrettyTime(new Date());

			stripeDate.setVisibility(View.VISIBLE);

			prettyTime.setLocale(Locale.US);

			spannableStringBuilder.append(prettyTime.format(date));
			styleTextAsLink(spannableStringBuilder, dateClickSpan, 0, spannableStringBuilder.length());
			// LinkMovementMethod is what routes taps on the text to the ClickableSpan.
			stripeDate.setMovementMethod(LinkMovementMethod.getInstance());

			stripeDate.setTag(position);

			stripeDate.setText(spannableStringBuilder);

		} else if (stripeDate.getVisibility() != View.GONE) {
			stripeDate.setVisibility(View.GONE);
		}
	}

	private void setStripeLocation(int position, Stripe stripe, TextView stripeLocation) {

		String locationString;

		locationString = stripe.getVenueName();

		// A null or empty venue hides the view; otherwise the whole name becomes a link, with the
		// same visibility reset for recycled views as the date.
		if (locationString != null && locationString.length() > 0) {
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

			spannableStringBuilder.append(locationString);
			stripeLocation.setVisibility(View.VISIBLE);
			styleTextAsLink(spannableStringBuilder, locationClickSpan, 0, spannableStringBuilder.length());
			stripeLocation.setText(spannableStringBuilder);
			stripeLocation.setMovementMethod(LinkMovementMethod.getInstance());
			stripeLocation.setTag(position);

		} else if (stripeLocation.getVisibility() != View.GONE) {
			stripeLocation.setVisibility(View.GONE);
		}
	}

	/**
	 * Applies three spans over the same range: clickable, colour and bold; the exclusive flags
	 * keep text inserted at either end outside the spans.
	 */
	private void styleTextAsLink(SpannableStringBuilder spannableStringBuilder, ClickableSpan clickableSpan, int beginIndex, int endIndex) {
		spannableStringBuilder.setSpan(clickableSpan, beginIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableStringBuilder.setSpan(new ForegroundColorSpan(linkSpanColor), beginIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), beginIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	static class StripeViewHolder {
		ImageView imageView;
		View shareImage;
		TextView stripeDescription;
		TextView stripeDate;
		TextView stripeLocation;
	}

	/**
	 * Can be set or replaced at any time; every callback path checks for null, so without a
	 * listener taps are simply dropped.
	 */
	public void setOnElementClickedListener(OnElementClickedListener onElementClickedListener) {
		this.onElementClickedListener = onElementClickedListener;
	}
}
