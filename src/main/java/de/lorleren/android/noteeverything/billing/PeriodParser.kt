package de.lorleren.android.noteeverything.billing

import de.lorleren.android.noteeverything.R

/**
 * Reads a billing period as Play Billing gives it, in ISO 8601 (P1W, P1M, P3M, P1Y, P30D): its
 * number, and the plural text for its unit.
 */
object PeriodParser {
    fun getValueFromPeriod(period: String): Int = period.filter { it.isDigit() }.toIntOrNull() ?: 1

    /** "per ..." for a recurring price. */
    fun getPerUnitFromPeriod(period: String): Int = when (period.lastOrNull()) {
        'D' -> R.plurals.per_days
        'W' -> R.plurals.per_weeks
        'M' -> R.plurals.per_months
        else -> R.plurals.per_years
    }

    /** "for ..." for a price that holds for a number of periods. */
    fun getForUnitFromPeriod(period: String): Int = when (period.lastOrNull()) {
        'D' -> R.plurals.for_days
        'W' -> R.plurals.for_weeks
        'M' -> R.plurals.for_months
        else -> R.plurals.for_years
    }
}
