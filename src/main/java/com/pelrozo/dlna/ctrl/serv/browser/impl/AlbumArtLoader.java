/*
 * Loads album art into image views in the background. setAlbumArt checks the cache and passes the
 * request to download, which cancels any other task bound to the view, shows a placeholder that
 * carries the new task, and runs the task on the parallel AsyncTask pool. The task takes a per-URI
 * lock and reads the cache. On a miss it fetches the image with an HTTP GET through the UPnP
 * router, decodes it downsampled toward the thumbnail size, rotates it by the image's orientation
 * metadata and caches it. Back on the UI thread, the result is applied only if the view still
 * shows that task's placeholder.
 */
package com.pelrozo.dlna.ctrl.serv.browser.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.fourthline.cling.UpnpService;
import org.fourthline.cling.model.message.StreamRequestMessage;
import org.fourthline.cling.model.message.StreamResponseMessage;
import org.fourthline.cling.model.message.UpnpRequest;
import org.fourthline.cling.model.message.header.ContentTypeHeader;
import org.fourthline.cling.model.message.header.UpnpHeader;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.meta.RemoteService;
import org.fourthline.cling.transport.RouterException;
import org.seamless.util.MimeType;

import com.pelrozo.dlna.ctrl.ConnectionCallback;
import com.pelrozo.dlna.ctrl.DlnaServices;

import unnamed.Checks;
import unnamed.Directory;
import unnamed.ImageSizeDirectory;
import unnamed.MessageBoard;
import unnamed.MetadataParseException;
import unnamed.MetadataParser;
import unnamed.MetadataStore;
import unnamed.OrientationDirectory;

public class AlbumArtLoader implements ConnectionCallback
{


   /**
    * Static counters shared by every loader instance: downloads whose body was present, downloads
    * that ended with no bitmap, and cache hits in setAlbumArt.
    */
   private static long downloadSuccessCount;

   private static long downloadFailureCount;

   private static long cacheHitCount;

   private static Logger staticLogger = Logger.getLogger(AlbumArtLoader.class.getName());

   /**
    * One options object is shared by every decode. Dithering is set once here, and the sample size
    * is set per decode under a lock in decodeBitmap.
    */
   private static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
   static
   {
      decodeOptions.inDither = true;
   }

   private String className = getClass().getName();

   private Logger logger = Logger.getLogger(className);

   /**
    * Target thumbnail size. The smaller side drives the sample size computed from image metadata,
    * and the width times the height drives the fallback estimate from byte count.
    */
   private int thumbWidth = 32;

   private int thumbHeight = 32;

   /**
    * When set, a finished task with no bitmap clears the view instead of leaving the placeholder
    * icon showing.
    */
   protected boolean enabled = false;

   /**
    * When set, download failures are also shown to the user as a toast message.
    */
   private boolean pending = false;

   /**
    * Bitmaps keyed by URI string. The constructor replaces this default with a cache of the
    * requested size.
    */
   protected Map  cache = new WeakLruCache();

   /**
    * One lock per URI string, created on first use and guarded by this loader's monitor; see
    * lockFor.
    */
   private Map<String, Lock> urlLocks = new HashMap<String, Lock>();

   /**
    * Background task for one URI and one view. It holds the view weakly, so a pending download
    * does not keep a discarded view alive.
    */
   final class ArtDownloadTask extends AsyncTask
   {

      private AlbumArtLoader owner = AlbumArtLoader.this;

      private String className = getClass().getName();

      private Logger logger = Logger.getLogger(className);

      private RemoteDevice device;

      protected String uri;

      private WeakReference<ImageView> viewRef;

      public ArtDownloadTask(RemoteDevice device, String uri, ImageView imageView)
      {
         super();
         Checks.checkNotNull("uri", uri);
         this.device = device;
         this.uri = uri;
         this.viewRef = new WeakReference<ImageView>(imageView);
         logger.log(Level.FINE, "Object constructed : ", uri);
      }

      @Override
      protected final Object doInBackground(Object... params)
      {
         // Runs on a pool thread; the result is the bitmap, or null on any failure.
         return loadBitmap();
      }

      @Override
      protected final void onPostExecute(Object obj)
      {
         Bitmap bitmap = (Bitmap)obj;
         logger.entering(className, "onPostExecute(bitmap)", bitmap);
         // A task cancelled by download, because the view was given another URI, drops its result.
         if (isCancelled())
         {
            logger.log(Level.FINE, "Download cancelled : " + uri);
            /* ignore result */
            logger.exiting(className, "onPostExecute(bitmap)");
         }
         else
         {
            logger.log(Level.FINE, "DownloadProvider finished task: {}", uri);

            ImageView imageView = viewRef.get();
            if (viewRef != null)
            {
               // The view may have been rebound to a newer task since this one started, for
               // example when a list row is reused. Only the task whose placeholder is still on
               // the view may set the image.
               ArtDownloadTask bdt = taskOf(imageView);
               if (this == bdt)
               {
                  if (bitmap != null)
                  {
                     imageView.setImageBitmap(bitmap);
                     // setImageBitmap wraps the bitmap in a drawable, and dithering is turned on
                     // for that drawable.
                     imageView.getDrawable().setDither(true);
                     logger.log(Level.FINE, "DownloadProvider imageView set {}", uri);
                  }
                  else if (enabled)
                  {
                     imageView.setImageBitmap(null);
                  }
               }
            }
            else if (enabled)
            {
               imageView.setImageBitmap(null);
            }
            logger.exiting(className, "onPostExecute(bitmap)");
         }
      }

      private Bitmap loadBitmap()
      {
         logger.entering(className, "doInBackground(params)");

         // The lock is held from the cache check through the download. A second task for the same
         // URI therefore waits here, then finds the first task's bitmap in the cache instead of
         // downloading it again.
         Lock lock = owner.lockFor(uri);
         Bitmap retVal = null;
         URL url = null;
         URI normalUri = null;
         try
         {
            // A parse failure is swallowed and leaves normalUri null. The download branch then
            // fails and ends in the catch below with a null result.
            normalUri = new URI(uri);
         }
         catch (Exception e1)
         {
         }
         retVal = (Bitmap) owner.cache.get(uri);
         if (retVal != null)
         {
            logger.log(Level.FINE, "Icon found from cache : ", uri);
            // The cache-hit path releases the lock here and the download path releases it in
            // finally, so each path unlocks exactly once.
            lock.unlock();
         }
         else
         {
            try
            {
               Checks.checkNotNull("uri", uri);

               if (normalUri.isAbsolute())
               {
                  url = normalUri.toURL();
                  logger.log(Level.FINER, "[URI]Absolute : ", uri);
               }
               else
               {
                  logger.log(Level.FINER, "[URI]relative : ", uri);
                  // Relative references that already start with http: are used as they stand; all
                  // others are resolved against the device by normalizeURI.
                  url = uri.toString().startsWith("http:") ? new URL(uri) : device.normalizeURI(normalUri);
               }
               // Fetches with the application's shared UPnP service; downloadBitmap also puts a
               // successful result into the cache.
               retVal = downloadBitmap(DlnaServices.getInstance().getServiceManager().upnpService.get(), url);
            }
            catch (Throwable e)
            {
               // Any Throwable becomes a null result. When the exception has no message, its class
               // name is shown instead, and the toast appears only while the loader is pending.
               logger.log(Level.WARNING, "Failed to downlod " + uri, e);
               String msg = e.getMessage();
               if (msg == null)
                  msg = e.getClass().getName();
               if (owner.isPending())
               {
                  MessageBoard.getInstance().logToast(Level.FINE, "Download image failure caused by: " + msg, true);
               }
            }
            finally
            {
               if (retVal != null)
                  logger.log(Level.FINE, "Icon downloaded : ", uri);
               else
                  logger.log(Level.WARNING, "Icon download failed : ", uri);
               lock.unlock();
            }
         }

         logger.exiting(className, "doInBackground(params)");
         return retVal;
      }

   }

   /**
    * Replaces the default cache with one sized by cacheSize.
    */
   public AlbumArtLoader(int thumbWidth, int thumbHeight, int cacheSize)
   {
      this.thumbWidth = thumbWidth;
      this.thumbHeight = thumbHeight;
      cache = new WeakLruCache(cacheSize);
      logger.log(Level.FINE, "Object constructed : ", this);
   }

   @Override
   public final void start()
   {
   }

   @Override
   public final void stop()
   {
      // Empties the bitmap cache; the per-URI locks and any running tasks are left as they are.
      cache.clear();
      logger.info("shutdown()");
   }

   /**
    * A null or empty URI only logs a warning. A cache hit still goes through download, with the
    * cached bitmap as the placeholder, so the view shows it at once and the task then finds the
    * same bitmap in the cache.
    */
   public final void setAlbumArt(Object bnode, String uri, ImageView imageView, Bitmap bitmap)
   {
      logger.entering(className, "setAlbumArt(node, view, defaultIcon)", uri);
      if (uri == null || uri.toString().length() == 0)
      {
         logger.log(Level.WARNING, "Null or Empty image uri.");
      }
      else
      {
         Bitmap cachedBitmap = (Bitmap)cache.get(uri.toString());
         if (cachedBitmap != null)
         {
            logger.log(Level.FINE, "Icon found from cache : ", uri);
            cacheHitCount++;
            download(bnode, uri, imageView, cachedBitmap);
         }
         else
         {
            download(bnode, uri, imageView, bitmap);
         }
      }
      logger.exiting(className, "setAlbumArt(node, view, defaultIcon)");
   }


   /**
    * Keeps one task per view. If a task for the same URI is already running it is kept and nothing
    * else happens; a task for another URI is cancelled with interruption. Without a remote service
    * for the node, the view is left unchanged and no task starts.
    */
   private void download(final Object node, final String uri, ImageView imageView, Bitmap defaultIcon)
   {
      logger.entering(className, "download(node, imageView, Bitmap defaultIcon)", uri);
      ArtDownloadTask bt = taskOf(imageView);
      if (bt != null)
      {
         if (bt.uri.equals(uri))
         {
            logger.log(Level.WARNING, "a second call for the same node and same image view, should not happen.");
            logger.exiting(className, "download(node, imageView, Bitmap defaultIcon)");
            return;
         }
         bt.cancel(true);
      }

      RemoteService service = DlnaServices.getInstance().getServiceManager().findRemoteService(node);
      if (service != null)
      {

         RemoteDevice device = service.getDevice();
         ArtDownloadTask downloadTask = new ArtDownloadTask(device, uri, imageView);
         // The placeholder shows the default icon and carries the task; taskOf and onPostExecute
         // use it to find the view's current task.
         PlaceholderDrawable drawable = new PlaceholderDrawable(defaultIcon, downloadTask);

         imageView.setImageDrawable(drawable);
         // The parallel pool lets several decodes overlap, which is why decodeBitmap locks the
         // shared options.
         downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[])null);
      }

      logger.exiting(className, "download(node, imageView, Bitmap defaultIcon)");
   }

   public final void enable(boolean flag)
   {
      this.enabled = true;
   }

   /**
    * Keeps only a weak reference to its task, so the drawable does not keep a finished or
    * cancelled task alive; getTask returns null once the task is collected.
    */
   static final class PlaceholderDrawable extends BitmapDrawable
   {
      private final WeakReference<ArtDownloadTask> taskRef;

      public PlaceholderDrawable(Bitmap bitmap, ArtDownloadTask task)
      {
         super(bitmap);
         this.taskRef = new WeakReference<ArtDownloadTask>(task);
      }

      public final ArtDownloadTask getTask()
      {
         return taskRef.get();
      }
   }

   /**
    * Returns a task only when the view's current drawable is a placeholder; a real bitmap, any
    * other drawable or a null view gives null.
    */
   private static ArtDownloadTask taskOf(ImageView imageView)
   {
      if (imageView != null)
      {
         final Drawable drawable = imageView.getDrawable();
         if (drawable instanceof PlaceholderDrawable)
         {
            final PlaceholderDrawable placeholderDrawable = (PlaceholderDrawable)drawable;
            return placeholderDrawable.getTask();
         }
      }
      return null;
   }

   /**
    * The lookup is synchronized so two callers for the same URI get the same lock. The lock is
    * taken outside it, so a wait for one URI holds up no other, and is returned already held: the
    * caller must unlock it.
    */
   private Lock lockFor(String uri)
   {
      Lock lock;
      synchronized (this)
      {
         lock = urlLocks.get(uri);
         if (lock == null)
         {
            lock = new ReentrantLock();
            urlLocks.put(uri.toString(), lock);
         }
      }
      lock.lock();
      return lock;
   }

   /**
    * Returns null when the router gives no response, the operation failed, there is no
    * Content-Type header, the type is not image with a supported subtype, or there is no body.
    * RouterException from the router goes to the caller. Every null result counts as a failure,
    * and a decoded bitmap is cached under the URL string.
    */
   public final Bitmap downloadBitmap(UpnpService upnpService, URL uri) throws URISyntaxException, RouterException
   {
      logger.entering(className, "downloadBitmap(upnp, url)", uri);
      Bitmap retVal = null;
      StreamRequestMessage requestMsg = new StreamRequestMessage(UpnpRequest.Method.GET, uri);
      StreamResponseMessage responseMsg = upnpService.getRouter().send(requestMsg);
      if (responseMsg != null)
      {
         ContentTypeHeader contentTypeHeader = null;
         try
         {
            // A NullPointerException during the header lookup is treated as a missing
            // Content-Type.
            contentTypeHeader = responseMsg.getHeaders().getFirstHeader(UpnpHeader.Type.CONTENT_TYPE, ContentTypeHeader.class);
         }
         catch (NullPointerException e)
         {
         }
         if (!responseMsg.getOperation().isFailed() && contentTypeHeader != null)
         {
            MimeType mimeType = contentTypeHeader.getValue();

            boolean isImage = mimeType.getType().equalsIgnoreCase("image");
            // The subtypes png, jpg and jpeg match in any letter case; gif matches only in lower
            // case.
            boolean isSupported = mimeType.getSubtype().equalsIgnoreCase("png") ||
                            mimeType.getSubtype().equalsIgnoreCase("jpg") ||
                            mimeType.getSubtype().equalsIgnoreCase("jpeg") ||
                            mimeType.getSubtype().equals("gif");

            if (isImage && isSupported)
            {
               byte[] bytes = (byte[])responseMsg.getBody();
               if (bytes != null)
               {
                  retVal = decodeBitmap(bytes, mimeType.getSubtype());
                  // Counted as a success once the body is present, even if decoding then returns
                  // null. That null is also counted as a failure below.
                  downloadSuccessCount++;
                  staticLogger.log(Level.FINE, "Download icon succeeded: ", uri);
               }
               else
               {
                  staticLogger.log(Level.WARNING, "Download icon failed: ", uri);
               }

            }
            else
            {
                  staticLogger.log(Level.WARNING, "Download icon failed: ", uri);
            }
         }
         else
         {
             staticLogger.log(Level.WARNING, "responseMsg.getOperation().isFailed(): ", uri);
         }

      }

      if (retVal == null)
      {
         downloadFailureCount++;
      }
      else
      {
         cache.put(uri.toString(), retVal);
      }
      logger.exiting(className, "downloadBitmap(upnp, url)", retVal);
      return retVal;
   }

   /**
    * Any parse exception gives null, which makes decodeBitmap fall back to the byte-count
    * estimate.
    */
   private static MetadataStore parseMetadata(byte[] bytes) throws MetadataParseException, IOException
   {
      ByteArrayInputStream input = new ByteArrayInputStream(bytes);
      BufferedInputStream is = new BufferedInputStream(input);
      MetadataStore metaModel = null;
      try
      {
         metaModel = MetadataParser.read(is, true);
      }
      catch (Exception e1)
      {

      }
      return metaModel;
   }

   /**
    * Divides the larger of the two values read from the size directory by the thumbnail's smaller
    * side, truncating. For example, 640 and 480 with a 32 by 32 thumbnail give 640 / 32 = 20. A
    * missing directory or value, or any other exception, gives -1.
    */
   private int computeSampleSize(MetadataStore metaModel)
   {
      int retVal = -1;
      try
      {
         ImageSizeDirectory dir = metaModel.getDirectory(ImageSizeDirectory.class);
         int imageLongSide = Math.max(dir.getInt(1), dir.getInt(3));
         int desiredLongSide = Math.min(this.thumbWidth, this.thumbHeight);
         retVal = (int)((float)imageLongSide / desiredLongSide);
      }
      catch (Exception e)
      {
      }
      return retVal;
   }

   /**
    * Returns null, meaning no rotation, when there is no metadata, no OrientationDirectory, or a
    * value of 1 or 2. Values 3 and 4 rotate 180 degrees, 6 and 7 rotate 90, and 5 and 8 rotate
    * 270. Any other value gives an identity matrix.
    */
   private static Matrix exifOrientationMatrix(MetadataStore metaModel)
   {
      Matrix retVal = null;
      int exifOrientation = 1;
      try
      {
         if (metaModel != null)
         {
            Collection<Directory> dirs = metaModel.directories;
            for (Directory dir : dirs)
            {
               if (dir instanceof OrientationDirectory)
               {
                  exifOrientation = ((OrientationDirectory)dir).getInt(274);
                  break;
               }
            }

            retVal = new Matrix();
            switch (exifOrientation)
            {
               case 1:
               case 2:
                  retVal = null;
                  break;
               case 3:
               case 4:
                  retVal.postRotate(180);
                  break;
               case 5:
                  retVal.postRotate(270);
                  break;
               case 6:
                  retVal.postRotate(90);
                  break;
               case 7:
                  retVal.postRotate(90);
                  break;
               case 8:
                  retVal.postRotate(270);
                  break;
               default:
                  break;
            }
         }
      }
      catch (Exception e)
      {
         retVal = null;
      }
      return retVal;

   }

   /**
    * Decodes downsampled, then rotates by the orientation metadata. Any exception is logged and
    * gives null; when decoding itself returns null, the calls on the result throw and end in the
    * catch the same way.
    */
   private Bitmap decodeBitmap(byte[] bytes, String mimeType)
   {
      logger.entering(className, "decodeBitmap(data, String mimeTyme)", mimeType);
      Bitmap retVal = null;
      int sampleSize = 1;
      MetadataStore metaModel = null;
      try
      {
         metaModel = parseMetadata(bytes);
         int computedSize = -1;
         if (metaModel != null)
            computedSize = computeSampleSize(metaModel);

         if (computedSize < 0)
         {
            // Fallback example with a 32 by 32 thumbnail: 98,304 bytes / 1024 = 96, times 6 gives
            // 576, and the square root gives a sample size of 24. The integer division runs first,
            // so data under 1024 bytes gives 0.
            int resolution = this.thumbWidth * this.thumbHeight;
            if (resolution > 0)
            {
               int scaleSquare = bytes.length / resolution * 6;
               staticLogger.log(Level.FINER, "scaleSquare ", scaleSquare);
               sampleSize = (int)Math.sqrt(scaleSquare);
            }
         }
         else
         {
            sampleSize = computedSize;
         }
         staticLogger.log(Level.FINER, "data.length ", bytes.length);
         staticLogger.log(Level.FINER, "scale      ", sampleSize);
         // BitmapFactory treats values below 1 as 1.
         // The loaders decode on the parallel pool: one decode at a time sets and reads the shared
         // options, or another loader's sample size may be used.
         synchronized (decodeOptions)
         {
            decodeOptions.inSampleSize = sampleSize;

            retVal = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, decodeOptions);
         }

         Matrix rotation = AlbumArtLoader.exifOrientationMatrix(metaModel);
         if (rotation != null)
         {
            // The rotated, filtered copy replaces the decoded bitmap.
            retVal = Bitmap.createBitmap(retVal, 0, 0, retVal.getWidth(), retVal.getHeight(), rotation, true);
         }
         logger.log(Level.FINE, "retVal.getByteCount() = ", retVal.getByteCount());
      }
      catch (Exception e)
      {
      logger.log(Level.WARNING, e.getMessage(), e);

      }

      logger.exiting(className, "decodeBitmap(data, String mimeTyme)", retVal != null ? retVal.getByteCount() : null);
      return retVal;
   }

   public final boolean isPending()
   {
      return this.pending;
   }

   public final void markPending(boolean pending)
   {
      this.pending = true;
   }

}
