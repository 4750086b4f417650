/*
 * Draws a radar chart: a grid of concentric polygons with one spoke per axis and labels outside
 * the rim. When data has a first row, it then draws the previous scores as an outline and the
 * current scores as a filled, outlined polygon with a dot at each vertex. setupDiagram stores
 * every style value and the data, then requests a redraw, and onDraw reads those fields on each
 * pass. point places a vertex on an axis and polygon turns a score array into a closed path; both
 * share the axis count, and polygon also uses a score scale that onDraw derives from the data.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.object.AnalysisData;

/**
 * The ability diagram of the finance analysis page: a radar of the four ability scores, one axis
 * per label, with this period's scores (filled) over the previous period's. Scores are signed; the
 * centre is the lowest score the scale holds and the rim the highest (at least -5 to 5).
 */
public class AbilityDiagram extends View {

    /**
     * The rings sit at quarter steps of the radius, so the second ring marks score 0 at any scale.
     */
    private static final int RINGS = 4;

    /**
     * Every drawing step reuses this one paint and sets its own style, colour and width first.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int gridColor;
    private int gridWidth;
    private int axisColor;
    private int axisWidth;
    private int currentColor;
    private int currentWidth;
    private int previousColor;
    private int previousWidth;
    private int pointColor;
    private int fillColor;
    private String[] labels = new String[0];
    private int textSize;
    private int textColor;
    private AnalysisData data;

    public AbilityDiagram(Context context) {
        super(context);
    }

    public AbilityDiagram(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbilityDiagram(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the colours and widths of the grid rings, the axes, this period's outline and the
     * previous period's outline, the colour of the score points, the fill of this period's area,
     * the axis labels with their size and colour, and the data (null: only the grid), then redraws.
     */
    public void setupDiagram(int gridColor, int gridWidth, int axisColor, int axisWidth,
                             int currentColor, int currentWidth, int previousColor, int previousWidth,
                             int pointColor, int fillColor, String[] labels, int textSize, int textColor,
                             AnalysisData data) {
        this.gridColor = gridColor;
        this.gridWidth = gridWidth;
        this.axisColor = axisColor;
        this.axisWidth = axisWidth;
        this.currentColor = currentColor;
        this.currentWidth = currentWidth;
        this.previousColor = previousColor;
        this.previousWidth = previousWidth;
        this.pointColor = pointColor;
        this.fillColor = fillColor;
        this.labels = labels == null ? new String[0] : labels;
        this.textSize = textSize;
        this.textColor = textColor;
        this.data = data;
        invalidate();
    }

    public String[] getLabels() {
        return labels;
    }

    public AnalysisData getData() {
        return data;
    }

    private int axisCount() {
        // At least four axes, so the radar keeps its shape with few labels: 6 labels give 6 axes,
        // while 2 labels give 4 axes, two of them unlabelled.
        return Math.max(labels.length, 4);
    }

    private float[] point(float cx, float cy, float radius, int axis) {
        // Axis 0 points straight up, and the angle grows clockwise on screen because y points
        // down, so four axes point up, right, down and left.
        double angle = -Math.PI / 2 + 2 * Math.PI * axis / axisCount();
        return new float[]{(float) (cx + radius * Math.cos(angle)), (float) (cy + radius * Math.sin(angle))};
    }

    private Path polygon(float cx, float cy, float radius, int[] scores, int scale) {
        Path path = new Path();
        for (int i = 0; i < axisCount(); i++) {
            // An axis with no score is drawn at 0, half way out.
            int score = i < scores.length ? scores[i] : 0;
            // Maps the signed score onto the radius, with -scale at the centre, 0 half way and
            // +scale at the rim; with scale 5 and score 3, r = radius * 8 / 10.
            float r = radius * (score + scale) / (2f * scale);
            float[] p = point(cx, cy, r, i);
            if (i == 0) {
                path.moveTo(p[0], p[1]);
            } else {
                path.lineTo(p[0], p[1]);
            }
        }
        path.close();
        return path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Leaves two text sizes between the rim and the edge for the labels, which sit one text
        // size outside the rim; a view too small for that draws nothing, not even the grid.
        float radius = Math.min(getWidth(), getHeight()) / 2f - textSize * 2;
        if (radius <= 0) {
            return;
        }
        int n = axisCount();

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(gridColor);
        paint.setStrokeWidth(gridWidth);
        for (int ring = 1; ring <= RINGS; ring++) {
            Path path = new Path();
            for (int i = 0; i < n; i++) {
                float[] p = point(cx, cy, radius * ring / RINGS, i);
                if (i == 0) {
                    path.moveTo(p[0], p[1]);
                } else {
                    path.lineTo(p[0], p[1]);
                }
            }
            path.close();
            canvas.drawPath(path, paint);
        }
        paint.setColor(axisColor);
        paint.setStrokeWidth(axisWidth);
        for (int i = 0; i < n; i++) {
            float[] p = point(cx, cy, radius, i);
            canvas.drawLine(cx, cy, p[0], p[1], paint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // Only axes that have a label get text; the textSize / 3 drop roughly centres the text on
        // the point, since drawText puts its baseline at y.
        for (int i = 0; i < labels.length; i++) {
            float[] p = point(cx, cy, radius + textSize, i);
            canvas.drawText(labels[i], p[0], p[1] + textSize / 3f, paint);
        }

        // Without rows, only the grid, spokes and labels remain; otherwise only the first row's
        // scores are drawn.
        if (data == null || data.rows.isEmpty()) {
            return;
        }
        int[] current = data.rows.get(0).currentScores();
        int[] previous = data.rows.get(0).previousScores();
        // The scale starts at 5 and widens to the largest absolute score of either period, so no
        // vertex leaves the rim: scores 7 and -3 give scale 7. previous is read at every index of
        // current, so it must be at least as long.
        int scale = 5;
        for (int i = 0; i < current.length; i++) {
            scale = Math.max(scale, Math.max(Math.abs(current[i]), Math.abs(previous[i])));
        }

        // The previous period is drawn first, so this period's fill and outline lie over it.
        Path previousPath = polygon(cx, cy, radius, previous, scale);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(previousColor);
        paint.setStrokeWidth(previousWidth);
        canvas.drawPath(previousPath, paint);

        Path currentPath = polygon(cx, cy, radius, current, scale);
        // The fill goes down before the outline so the stroke stays visible at the fill's edge.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawPath(currentPath, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(currentColor);
        paint.setStrokeWidth(currentWidth);
        canvas.drawPath(currentPath, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pointColor);
        for (int i = 0; i < n; i++) {
            int score = i < current.length ? current[i] : 0;
            // Uses the same mapping as polygon, so the dots sit on the current outline's vertices;
            // a dot's radius is 1.5 times the outline width, at least 3 px.
            float[] p = point(cx, cy, radius * (score + scale) / (2f * scale), i);
            canvas.drawCircle(p[0], p[1], Math.max(currentWidth, 2) * 1.5f, paint);
        }
    }
}
