package app.utils

import java.math.BigDecimal
import java.math.RoundingMode

object BandwidthFormatter {

    /**
     * A rate in bytes per second as megabits per second, at most two decimals: 250000 gives "2 Mb/s".
     */
    fun formatSpeed(bytesPerSecond: Long): String {
        val megabits = BigDecimal(bytesPerSecond * 8).divide(BigDecimal(1_000_000), 2, RoundingMode.HALF_UP)
        return "${megabits.stripTrailingZeros().toPlainString()} Mb/s"
    }
}
