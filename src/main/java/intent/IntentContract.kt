package intent

import android.content.Context
import android.content.Intent
import result.ContractResult

/**
 * Passes the given Intent through unchanged and wraps the activity's result code and data, which
 * may be null, in a ContractResult.
 */
class IntentContract : BaseIntentContract<Intent, ContractResult>() {

    override fun createIntent(context: Context, input: Intent): Intent = input

    companion object

    override fun parseResult(resultCode: Int, intent: Intent?): ContractResult =
        ContractResult(resultCode, intent)
}
