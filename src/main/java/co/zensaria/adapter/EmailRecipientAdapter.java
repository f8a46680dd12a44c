/*
 * Lists the chosen email recipients, each row showing a number, a name, an address, the contact's
 * thumbnail and a remove button. getView rebinds every row from the adapter's list and decodes the
 * thumbnail from the contacts provider on the calling thread. The remove button's tag holds the
 * row position, so onClick can remove that item through ArrayAdapter. addAll falls back to single
 * adds below API 11.
 */
package co.zensaria.adapter;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.zensaria.R;
import co.zensaria.model.EmailRecipient;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;

public class EmailRecipientAdapter extends ArrayAdapter<EmailRecipient> implements View.OnClickListener {

    private ImageLoader imageLoader = ImageLoader.getInstance();

    DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheOnDisc(false)
		.build();

	private final LayoutInflater inflater;

	private final ContentResolver contentResolver;

	public EmailRecipientAdapter(Context context, List<EmailRecipient> objects) {
		super(context, R.layout.row_emailpicker_list, R.id.recipient_name, objects);
		
        inflater = LayoutInflater.from(context);
		
        contentResolver= context.getContentResolver();
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		if (row == null) {
			// There is no view holder, so the views are looked up on every bind.
			row = inflater.inflate(R.layout.row_emailpicker_list, null);
		}
		
		TextView no = (TextView) row.findViewById(R.id.no);
		TextView recipientName = (TextView) row.findViewById(R.id.recipient_name);
		TextView recipientEmail = (TextView) row.findViewById(R.id.recipient_email);
		ImageView recipientPic = (ImageView) row.findViewById(R.id.recipient_pic);
		ImageView removeButton = (ImageView) row.findViewById(R.id.remove_button);
		
		EmailRecipient recipient = getItem(position);

		// Numbering starts at one: position 0 shows "1.".
		no.setText((position + 1) + ".");
		
		// Without a name, the address moves to the name line and the second line is cleared, so a
		// recycled row does not keep old text.
		if (recipient.getName() != null) {
			recipientName.setText(recipient.getName());
			recipientEmail.setText(recipient.getEmail());
		} else {
			recipientName.setText(recipient.getEmail());
			recipientEmail.setText("");
		}

		Uri thumbnailUri = recipient.getThumbnailUri(getContext().getContentResolver());
		loadContactBitmap(recipientPic, thumbnailUri);
		
		removeButton.setOnClickListener(this);
		// The tag is set on every bind because a recycled row can show a different position.
		removeButton.setTag(position);
		
		return row;
	}

	private void loadContactBitmap(ImageView recipientPic, Uri thumbnailUri) {
		if (thumbnailUri != null) {
			Bitmap picBitmap = null;
			// try-with-resources closes the stream. FileNotFoundException is an IOException, so a
			// missing thumbnail is caught here, and the bitmap stays null.
			try (InputStream inputStream = contentResolver.openInputStream(thumbnailUri)) {
				picBitmap = BitmapFactory.decodeStream(inputStream);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// A failed decode falls back to the placeholder image.
			if (picBitmap != null) {
				recipientPic.setImageBitmap(picBitmap);
			} else {
				recipientPic.setImageResource(R.drawable.ic_contact);
			}
		} else {
			// A recycled row must not keep the previous contact's picture.
			recipientPic.setImageResource(R.drawable.ic_contact);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.remove_button:
			// The position comes from the tag set in getView; remove then notifies the list of the
			// change.
			int position = (Integer) v.getTag();
			remove(getItem(position));
		}
	}

	@SuppressLint("NewApi")
	// method added in API 11
	@Override
	public void addAll(Collection<? extends EmailRecipient> collection) {
		// ArrayAdapter.addAll exists only from API 11 on; earlier versions add each item one at a
		// time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.addAll(collection);
		} else {
			for (EmailRecipient item : collection) {
				super.add(item);
			}
		}
	}
}
