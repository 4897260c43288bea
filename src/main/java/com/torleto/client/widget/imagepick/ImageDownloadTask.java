/*
 * Looks up an attachment's URL in the image loader's cache on a background thread; on a hit it
 * marks the attachment selected, stores the cached file's absolute path and returns it, otherwise
 * it returns null for the caller's onPostExecute to handle.
 */
package com.torleto.client.widget.imagepick;

import android.content.Context;
import android.os.AsyncTask;

import com.torleto.client.entity.media.MediaAttachment;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;

import java.io.File;

public class ImageDownloadTask extends AsyncTask<Void, Void, String> {
		MediaAttachment attachment = null;
		Context context = null;
		public ImageDownloadTask(Context context, final MediaAttachment attachment) {
			this.attachment = attachment;
			this.context = context;
		}

		@Override
		protected String doInBackground(Void... params) {
			File cached = ImageLoadHelper.getCachedFile(context, attachment.url);
			if(cached != null) {
				attachment.selected = true;
				attachment.filePath = cached.getAbsolutePath();
				return attachment.filePath;
			}
			return null;
		}

		}
