/*
 * Maps a two-letter country code to a localized name string and to a flag drawable. Both lookups
 * use a when over the same 51 codes. A code added to only one of them therefore gets a real name
 * with the fallback flag, or the reverse.
 */
package app.vpn.gid

import android.content.Context
import app.resources.DrawableResources
import app.resources.StringIds

/**
 * Holds no state; apart from getText reading the Context's resources, both functions are plain
 * lookups.
 */
object CountryLookup {

    /**
     * Matching is exact and case-sensitive, so "US", an empty string or any unlisted code returns
     * the StringIds.unknow text. getText gives a CharSequence from the Context's resources, and
     * toString turns it into a plain String without styling. For example, "lu" returns the text of
     * StringIds.lu. The in entry is written with backticks because in is a Kotlin keyword, while
     * the matched string itself is plain.
     */
    fun getCountryName(context: Context, country: String) = when(country) {
        "ae" -> context.getText(StringIds.ae).toString()
        "af" -> context.getText(StringIds.af).toString()
        "ar" -> context.getText(StringIds.ar).toString()
        "at" -> context.getText(StringIds.at).toString()
        "au" -> context.getText(StringIds.au).toString()
        "az" -> context.getText(StringIds.az).toString()
        "be" -> context.getText(StringIds.be).toString()
        "bh" -> context.getText(StringIds.bh).toString()
        "br" -> context.getText(StringIds.br).toString()
        "ca" -> context.getText(StringIds.ca).toString()
        "ch" -> context.getText(StringIds.ch).toString()
        "cl" -> context.getText(StringIds.cl).toString()
        "cn" -> context.getText(StringIds.cn).toString()
        "cu" -> context.getText(StringIds.cu).toString()
        "cz" -> context.getText(StringIds.cz).toString()
        "de" -> context.getText(StringIds.de).toString()
        "dk" -> context.getText(StringIds.dk).toString()
        "er" -> context.getText(StringIds.er).toString()
        "es" -> context.getText(StringIds.es).toString()
        "fl" -> context.getText(StringIds.fl).toString()
        "fr" -> context.getText(StringIds.fr).toString()
        "hk" -> context.getText(StringIds.hk).toString()
        "hu" -> context.getText(StringIds.hu).toString()
        "id" -> context.getText(StringIds.id).toString()
        "ie" -> context.getText(StringIds.ie).toString()
        "il" -> context.getText(StringIds.il).toString()
        "in" -> context.getText(StringIds.`in`).toString()
        "ir" -> context.getText(StringIds.ir).toString()
        "it" -> context.getText(StringIds.it).toString()
        "jp" -> context.getText(StringIds.jp).toString()
        "kr" -> context.getText(StringIds.kr).toString()
        "lu" -> context.getText(StringIds.lu).toString() // Luxembourg
        "my" -> context.getText(StringIds.my).toString()
        "ng" -> context.getText(StringIds.ng).toString()
        "nl" -> context.getText(StringIds.nl).toString()
        "no" -> context.getText(StringIds.no).toString()
        "nz" -> context.getText(StringIds.nz).toString()
        "ph" -> context.getText(StringIds.ph).toString()
        "pk" -> context.getText(StringIds.pk).toString()
        "pl" -> context.getText(StringIds.pl).toString()
        "ru" -> context.getText(StringIds.ru).toString()
        "sa" -> context.getText(StringIds.sa).toString()
        "se" -> context.getText(StringIds.se).toString()
        "sg" -> context.getText(StringIds.sg).toString()
        "th" -> context.getText(StringIds.th).toString()
        "tm" -> context.getText(StringIds.tm).toString()
        "tw" -> context.getText(StringIds.tw).toString()
        "uk" -> context.getText(StringIds.uk).toString()
        "us" -> context.getText(StringIds.us).toString()
        "vn" -> context.getText(StringIds.vn).toString()
        "za" -> context.getText(StringIds.za).toString()
        else -> context.getText(StringIds.unknow).toString()
    }

    /**
     * Needs no Context because it returns the resource reference itself, not loaded content.
     * Drawable names follow flag_ plus the code, with one exception: "uk" maps to flag_gb.
     * Unlisted or uppercase codes give flag_un. A code in a different case thus shows the fallback
     * flag here and the unknow name in getCountryName.
     */
    fun getCountryFlag(country: String) = when(country) {
        "ae" -> DrawableResources.flag_ae
        "af" -> DrawableResources.flag_af
        "ar" -> DrawableResources.flag_ar
        "at" -> DrawableResources.flag_at
        "au" -> DrawableResources.flag_au
        "az" -> DrawableResources.flag_az
        "be" -> DrawableResources.flag_be
        "bh" -> DrawableResources.flag_bh
        "br" -> DrawableResources.flag_br
        "ca" -> DrawableResources.flag_ca
        "ch" -> DrawableResources.flag_ch
        "cl" -> DrawableResources.flag_cl
        "cn" -> DrawableResources.flag_cn
        "cu" -> DrawableResources.flag_cu
        "cz" -> DrawableResources.flag_cz
        "de" -> DrawableResources.flag_de
        "dk" -> DrawableResources.flag_dk
        "er" -> DrawableResources.flag_er
        "es" -> DrawableResources.flag_es
        "fl" -> DrawableResources.flag_fl
        "fr" -> DrawableResources.flag_fr
        "hk" -> DrawableResources.flag_hk
        "hu" -> DrawableResources.flag_hu
        "id" -> DrawableResources.flag_id
        "ie" -> DrawableResources.flag_ie
        "il" -> DrawableResources.flag_il
        "in" -> DrawableResources.flag_in
        "ir" -> DrawableResources.flag_ir
        "it" -> DrawableResources.flag_it
        "jp" -> DrawableResources.flag_jp
        "kr" -> DrawableResources.flag_kr
        "lu" -> DrawableResources.flag_lu
        "my" -> DrawableResources.flag_my
        "ng" -> DrawableResources.flag_ng
        "nl" -> DrawableResources.flag_nl
        "no" -> DrawableResources.flag_no
        "nz" -> DrawableResources.flag_nz
        "ph" -> DrawableResources.flag_ph
        "pk" -> DrawableResources.flag_pk
        "pl" -> DrawableResources.flag_pl
        "ru" -> DrawableResources.flag_ru
        "sa" -> DrawableResources.flag_sa
        "se" -> DrawableResources.flag_se
        "sg" -> DrawableResources.flag_sg
        "th" -> DrawableResources.flag_th
        "tm" -> DrawableResources.flag_tm
        "tw" -> DrawableResources.flag_tw
        "uk" -> DrawableResources.flag_gb
        "us" -> DrawableResources.flag_us
        "vn" -> DrawableResources.flag_vn
        "za" -> DrawableResources.flag_za
        else -> DrawableResources.flag_un
    }
}
