/*
 * Builds a scrollable table of selectable text cells from a list of rows. A cell's column index
 * picks an optional fixed width in dp and an optional text appearance style. Columns without a
 * width share the row's spare space by weight. Spanned values keep their spans and get clickable
 * links; other values are shown through toString.
 */
package app.ui;

import android.content.Context;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

public final class TableView extends ScrollView {
    public TableView(Context context, List<? extends List<?>> contents, List<Integer> colWidths,
                     List<Integer> colAppearances) {
        super(context);
        TableLayout table = new TableLayout(getContext());
        table.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        addView(table);

        // Rows may differ in length; each row gets only as many cells as it has values.
        for (List<?> row : contents) {
            TableRow rowView = new TableRow(getContext());
            rowView.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
            table.addView(rowView);

            for (int c = 0; c < row.size(); c++) {
                TextView cell = new TextView(getContext());
                cell.setTextIsSelectable(true);
                // 8 dp is converted to pixels for this screen. The vertical padding is half of
                // that.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                        getContext().getResources().getDisplayMetrics());
                cell.setPadding(padding, padding / 2, padding, padding / 2);
                // A width list shorter than the row, or a null entry, leaves that column flexible.
                Integer width = c < colWidths.size() ? colWidths.get(c) : null;
                // A fixed width becomes that many dp in pixels with weight 0. Without one, the
                // width is 0 with weight 1, so such cells split the leftover space evenly. For
                // example, widths 80, null and null give the first cell 80 dp and the other two
                // half the rest each.
                cell.setLayoutParams(new TableRow.LayoutParams(width != null ?
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width,
                                getContext().getResources().getDisplayMetrics()) : 0,
                        TableLayout.LayoutParams.WRAP_CONTENT, width != null ? 0 : 1));
                Integer appearance = c < colAppearances.size() ? colAppearances.get(c) : null;
                if (appearance != null) {
                    // The appearance value is a style resource id applied to this cell only.
                    cell.setTextAppearance(appearance);
                }
                Object text = row.get(c);
                // LinkMovementMethod lets taps on spans such as links act on them.
                if (text instanceof Spanned) {
                    cell.setClickable(true);
                    cell.setMovementMethod(LinkMovementMethod.getInstance());
                }
                cell.setText(text instanceof Spanned ? (Spanned) text : text.toString());
                rowView.addView(cell);
            }
        }
    }
}
