/*
 * Wraps a MethodResult; CallbackTask kind 0 sends its error replies through it.
 */
package app.webview

import channel.MethodResult

class ResultHolder(val result: MethodResult)
