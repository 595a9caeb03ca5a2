package app.chat.message

import android.os.Parcel
import android.os.Parcelable

/**
 * Contains the content for a Message.
 */
class MessageContent constructor(parcel: Parcel) :
    LogRegistry(parcel), Parcelable {

    /**
     * Gets the image to be shared.
     *
     * @return The image to be shared.
     */
    var image: CallProvider?
        = null
        private set

    /**
     * Returns the video that's part of this [MessageContent]
     *
     * @return the video.
     */
    var video: VideoContent?
        = null
        private set

    /**
     * The text of this [MessageContent].
     */
    var text: String? = null
        private set
    var caption: String? = null
        private set

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order (parent fields, text, caption, image, video) must match the read order in
     * init.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        out.writeString(text)
        out.writeString(caption)
        out.writeParcelable(image, 0)
        out.writeParcelable(video, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MessageContent> = object : Parcelable.Creator<MessageContent> {
            override fun createFromParcel(parcel: Parcel): MessageContent {
                return MessageContent(parcel)
            }

            override fun newArray(size: Int): Array<MessageContent?> {
                return arrayOfNulls<MessageContent>(size)
            }
        }
    }

    /**
     * This block must stay below the property initializers. It runs after them, and moving it
     * above would let their `= null` overwrite the values read here.
     */
    init {
        text = parcel.readString()
        caption = parcel.readString()
        val imageBuilder = CallProvider.Builder().readFrom(parcel)
        // With neither avatar nor user in the parcel, image is left null rather than built empty.
        image = if (imageBuilder.getAvatar() == null && imageBuilder.getUser() == null) {
            null
        } else {
            imageBuilder.build()
        }
        // Video is never null after reading. A null entry in the parcel yields content whose
        // videoUri is null.
        video = VideoContent.Builder().readFrom(parcel).build()
    }
}
