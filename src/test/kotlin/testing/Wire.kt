package testing

import com.fasterxml.jackson.databind.JsonNode
import runtime.json.JsonElement
import runtime.json.jackson
import runtime.json.wrap

/** A JSON node from its text, with single quotes allowed for brevity: json("{'a': 1}"). */
fun json(text: String): JsonNode = jackson.readTree(text.replace('\'', '"'))

fun element(text: String): JsonElement = json(text).wrap()
