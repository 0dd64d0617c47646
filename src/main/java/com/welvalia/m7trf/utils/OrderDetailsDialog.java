/*
 * Formats an order as one "label: value" line per field, with labels taken from string resources,
 * and shows it straight away in an AlertDialog titled with the order's type. The dialog returned
 * is already showing, and its close button only dismisses it.
 */
package com.welvalia.m7trf.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.welvalia.m7trf.R;
import com.welvalia.m7trf.models.OrdersModel;

/**
 * Shows all of one order's fields in a dialog.
 */
public class OrderDetailsDialog {

    public static AlertDialog showDetails(Context context, OrdersModel order) {
        // String concatenation prints a null field as "null". The id is left out and the type is
        // used as the title.
        String details = context.getString(R.string.worker) + ": " + order.getWorkerName()
                + "\n" + context.getString(R.string.date) + ": " + order.getDate()
                + "\n" + context.getString(R.string.time) + ": " + order.getTime()
                + "\n" + context.getString(R.string.city) + ": " + order.getCity()
                + "\n" + context.getString(R.string.area) + ": " + order.getArea()
                + "\n" + context.getString(R.string.status) + ": " + order.getStatus()
                + "\n" + context.getString(R.string.description) + ": " + order.getDescription();
        return new AlertDialog.Builder(context)
                .setTitle(order.getType())
                .setMessage(details)
                .setPositiveButton(R.string.close, null)
                .show();
    }
}
