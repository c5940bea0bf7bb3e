/*
 * Builds AlertDialogs and click listeners from small helper types. Content lets a title, message,
 * button label or body be either a resource id or a ready value, made by res() or value().
 * onClick() pairs a label with a listener as a DialogButton, and cancel() wraps a lambda as a
 * cancel listener. Context.dialog feeds these into an AlertDialog.Builder and returns the created
 * dialog without showing it.
 */
package com.seldenor.bryx911.bzc.utils

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog

object DialogUtils {

    /**
     * Each dialog part branches on these two cases: Resource passes resId to the builder's Int
     * overload, and Value passes the object itself.
     */
    sealed class Content<T> {
        class Resource<T>(val resId: Int) : Content<T>()
        class Value<T>(val value: T) : Content<T>()
    }

    fun <T> value(value: T): Content.Value<T> = Content.Value(value)
    fun <T> res(id: Int): Content.Resource<T> = Content.Resource(id)

    class DialogButton(val title: Content<String>, val listener: DialogInterface.OnClickListener?)

    fun onClick(title: Content<String>, listener: DialogInterface.OnClickListener?) = DialogButton(title, listener)

    /**
     * Drops the which argument, so the lambda only sees the dialog.
     */
    fun onClick(title: Content<String>, listener: (DialogInterface) -> Unit) =
        DialogButton(title, DialogInterface.OnClickListener { dialogInterface, _ -> listener(dialogInterface) })

    fun cancel(listener: (DialogInterface) -> Unit) = DialogInterface.OnCancelListener { i -> listener(i) }

    fun Context.dialog(
        title: Content<String>?,
        message: Content<String>? = null,
        cancelable: Boolean = true,
        positiveButton: DialogButton? = null,
        negativeButton: DialogButton? = null,
        onCancelled: DialogInterface.OnCancelListener? = null,
        isCancelable: Boolean = true,
        customBody: Content<View>? = null
    ): AlertDialog {
        // Later builder calls overwrite earlier ones, so the setCancelable here is replaced by the
        // combined value set just before create().
        val builder = AlertDialog.Builder(this).setCancelable(cancelable)
        // A null title, message or view leaves that part unset.
        if (message is Content.Resource) builder.setMessage(message.resId)
        else if (message is Content.Value) builder.setMessage(message.value)
        if (title is Content.Resource) builder.setTitle(title.resId)
        else if (title is Content.Value) builder.setTitle(title.value)
        if (customBody is Content.Resource) builder.setView(customBody.resId)
        else if (customBody is Content.Value) builder.setView(customBody.value)
        if (positiveButton != null) {
            // A null listener still adds the button.
            when (val tmp = positiveButton.title) {
                is Content.Resource -> builder.setPositiveButton(tmp.resId, positiveButton.listener)
                is Content.Value -> builder.setPositiveButton(tmp.value, positiveButton.listener)
            }
        }
        if (negativeButton != null) {
            when (val tmp = negativeButton.title) {
                is Content.Resource -> builder.setNegativeButton(tmp.resId, negativeButton.listener)
                is Content.Value -> builder.setNegativeButton(tmp.value, negativeButton.listener)
            }
        }
        if (onCancelled != null) builder.setOnCancelListener(onCancelled)
        // The dialog can be cancelled only when neither cancelable nor isCancelable is false. Both
        // default to true.
        builder.setCancelable(cancelable && isCancelable)
        return builder.create()
    }

    fun Button.onClick(l: ((v: View) -> Unit)?) {
        // A null lambda passes null, replacing any listener set before.
        setOnClickListener(l?.let { f -> View.OnClickListener { f(it) } })
    }

    fun ImageButton.onClick(l: ((v: View) -> Unit)?) {
        setOnClickListener(l?.let { f -> View.OnClickListener { f(it) } })
    }

    fun View.onClick(l: ((v: View) -> Unit)?) {
        setOnClickListener(l?.let { f -> View.OnClickListener { f(it) } })
    }

    /**
     * Without JvmName this would share the JVM signature of the View.onClick extension, which also
     * compiles to onClick(View, Function1).
     */
    @JvmName("onClickView")
    fun onClick(view: View, l: (v: View) -> Unit) = view.onClick(l)

}
