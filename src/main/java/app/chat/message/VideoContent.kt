package app.chat.message

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * Video content for a story. It is built through Builder or read back from a Parcel.
 */
class VideoContent : StoryRepository {

    class Builder : StoryRepository.Builder() {
        var videoUri: Uri? = null
            private set

        /**
         * Builds a [VideoContent] from the settings set.
         *
         * @return The built content.
         */
        fun build(): VideoContent {
            return VideoContent(this)
        }

        /**
         * Set the video URI from another [VideoContent].
         *
         * @param videoContent The content to copy.
         * @return The builder.
         */
        fun merge(videoContent: VideoContent?): Builder {
            // A null source leaves the builder unchanged, so any URI already set is kept.
            if (videoContent == null) {
                return this
            }
            return setVideoUri(videoContent.videoUri)
        }

        fun readFrom(parcel: Parcel): Builder {
            // Reads a whole VideoContent written by writeParcelable and keeps only its URI. A null
            // entry leaves the builder as it was.
            return merge(parcel.readParcelable<VideoContent>(VideoContent::class.java.classLoader))
        }

        /**
         * Set the URI pointing to the video to be shared.
         *
         * @param videoUri Uri described above.
         * @return The builder.
         */
         fun setVideoUri(videoUri: Uri?): Builder {
            this.videoUri = videoUri
            return this
        }


    }

    /**
     * Returns the URI of the video to be shared.
     *
     * @return A Uri.
     */
    val videoUri: Uri?

    /**
     * Get the type of media in this Story Repository.
     *
     * @return The type of media this `StoryRepository` holds.
     */
    override fun getType(): StoryRepository.Type {
        return StoryRepository.Type.VIDEO
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Parent fields are written first and the URI last. The Parcel constructor reads in the
        // same order, so both must change together.
        super.writeToParcel(out, flags)
        out.writeParcelable(videoUri, 0)
    }

    private constructor(builder: Builder) : super(builder) {
        // The URI is copied once, so later builder changes do not affect this content.
        videoUri = builder.videoUri
    }

    constructor(`in`: Parcel) : super(`in`) {
        videoUri = `in`.readParcelable<Uri>(Uri::class.java.classLoader)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoContent> = object : Parcelable.Creator<VideoContent> {
            override fun createFromParcel(source: Parcel): VideoContent {
                return VideoContent(source)
            }

            override fun newArray(size: Int): Array<VideoContent?> {
                return arrayOfNulls<VideoContent>(size)
            }
        }
    }
}
