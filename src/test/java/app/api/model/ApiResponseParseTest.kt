package app.api.model

import com.google.gson.GsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The API layer reads every answer with Expose-only Gson: the server fields come in and are never written back. */
@RunWith(RobolectricTestRunner::class)
class ApiResponseParseTest {
    private val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()

    @Test
    fun answerFieldsAreReadButNotWritten() {
        val json = """{"gid":"7","rid":"9","status":2,"error":"bad","upgrade":{"desc":"new","button":"go","url":"u"},
            "dialog":{"icon":1,"desc":"hi","buttons":[]},"apiResultCode":5}"""
        val r = gson.fromJson(json, DialogResponse::class.java)
        assertEquals("7", r.groupId)
        assertEquals("9", r.requestId)
        assertEquals(2, r.statusCode)
        assertEquals("bad", r.errorMessage)
        assertEquals(BaseResponse.UpgradeInfo("new", "go", "u"), r.upgradeInfo)
        assertEquals("hi", r.dialog!!.mContent)
        assertEquals(-1, r.apiResultCode)
        val out = gson.toJson(r)
        assertFalse(out, out.contains("gid") || out.contains("status") || out.contains("upgrade"))
        assertNull(gson.fromJson("{}", DialogResponse::class.java).dialog)
    }
}
