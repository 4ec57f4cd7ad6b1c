// Glide's resource transcoder from a bitmap to its compressed bytes (BitmapBytesTranscoder's interface),
// under the name IconCountStore implements.
package app.transcode

import android.graphics.Bitmap
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder

typealias Transcoder = ResourceTranscoder<Bitmap, ByteArray>
