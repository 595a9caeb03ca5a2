package intentsender

import android.app.PendingIntent
import android.content.Intent
import android.content.IntentSender
import android.os.Parcel
import android.os.Parcelable

/**
 * The constructor is internal, so code outside the module gets instances from Builder or from a
 * Parcel.
 */
class IntentSenderRequest internal constructor(
    /**
     * The [IntentSender] to start.
     */
    val intentSender: IntentSender,
    /**
     * The additional Intent data.
     */
    val intent: Intent?,
    /**
     * Bit mask of the flags that are valid to change.
     */
    val flagsMask: Int,
    /**
     * The desired values of any bits set in flagsMask.
     */
    val flagsValues: Int
) : Parcelable {

    /**
     * Fields are read in the order writeToParcel writes them: sender, intent, mask, values. The
     * sender is always written, so it is non-null. The intent may be null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(IntentSender::class.java.classLoader)!!,
        parcel.readParcelable(Intent::class.java.classLoader),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(intentSender, flags)
        dest.writeParcelable(intent, flags)
        // The mask is written before the values. Swapping these two lines without changing the
        // reader would exchange the two fields.
        dest.writeInt(flagsMask)
        dest.writeInt(flagsValues)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so Android finds the static CREATOR field that Parcelable
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<IntentSenderRequest> {
        override fun createFromParcel(inParcel: Parcel): IntentSenderRequest {
            return IntentSenderRequest(inParcel)
        }

        override fun newArray(size: Int): Array<IntentSenderRequest?> {
            return arrayOfNulls(size)
        }
    }

    class Builder {
        private val intentSender: IntentSender
        private var intent: Intent? = null
        /**
         * Both default to 0, which means no flags are changed unless setFlags is called.
         */
        private var flagsValues = 0
        private var flagsMask = 0

        /**
         * Construct a new Builder with an IntentSender.
         *
         * @param intentSender The [IntentSender] to launch.
         */
        constructor(intentSender: IntentSender) {
            this.intentSender = intentSender
        }

        /**
         * Construct a new Builder with a PendingIntent that gets translated to an
         * [IntentSender].
         *
         * @param pendingIntent A [PendingIntent] whose [IntentSender] will be launched.
         */
        constructor(pendingIntent: PendingIntent) {
            intentSender = pendingIntent.intentSender
        }

        /**
         * Sets an optional [Intent] carried by the request.
         *
         * @param intent the additional Intent data.
         */
        fun setIntent(intent: Intent?): Builder {
            this.intent = intent
            return this
        }

        /**
         * Sets the flag values and the mask of flags that are valid to change.
         *
         * @param values    Intent flags to modify if the IntentSender performs an activity
         * launch.
         * @param mask      Bit mask of flags that are being modified.
         */
        fun setFlags(values: Int, mask: Int): Builder {
            // Only bits set in mask take effect from values. For example, values 0x10 with mask
            // 0x10 sets that bit, while mask 0 changes nothing.
            flagsValues = values
            flagsMask = mask
            return this
        }

        /**
         * Constructs the [IntentSenderRequest] instance with the current configuration
         */
        fun build(): IntentSenderRequest {
            // The mask is passed before the values to match the constructor's parameter order.
            return IntentSenderRequest(intentSender, intent, flagsMask, flagsValues)
        }
    }
}
