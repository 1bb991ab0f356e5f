/*
 * Builds a fixed catalogue of collage layouts and blank grids for PuzzleView. Each layout is a 9
 * by 9 array of Rects whose x, y, width and height are fractions of the whole frame.
 * createEmptyGrid fills every slot with a zero-sized Rect, and each layout then overwrites only
 * the slots it uses, so zero-area slots mark unused positions. createUniformGrid covers the
 * regular grids and the hand-written arrays cover uneven splits. createLayouts appends 28 layouts
 * in a fixed order, and no state is kept between calls.
 */
package com.aldatro.video.ui.edit.puzzle;

import com.aldatro.video.ui.template.model.Puzzle;
import com.aldatro.video.ui.template.model.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields besides the shared instance, so every method call builds fresh arrays and Rect
 * objects.
 */
public class PuzzleLayouts {

    private static PuzzleLayouts instance;

    private PuzzleLayouts() {
    }

    /**
     * Returns the one shared instance and creates it on the first call; since the class carries no
     * per-instance data, the instance only serves as a common access point.
     */
    public static PuzzleLayouts getInstance() {
        if (instance == null) {
            instance = new PuzzleLayouts();
        }
        return instance;
    }

    /**
     * Builds a new list with new Rect objects on every call, so a caller may change what it
     * receives without affecting later calls. The first index picks a row of slots and the second
     * a position within it, but a slot's index need not match where it appears, since each Rect
     * carries its own position; in rects_11, row 0 is the left column.
     */
    public List<Rect[][]> createLayouts() {
        final List<Rect[][]> layouts = new ArrayList<>();


        layouts.add(createUniformGrid(1, 1));

        // One row and two columns: createUniformGrid(1, 2) gives width 1/2 and height 1, so the
        // cells are (0, 0, 0.5, 1) and (0.5, 0, 0.5, 1), side by side.
        layouts.add(createUniformGrid(1, 2));

        // Two rows and one column: cells (0, 0, 1, 0.5) and (0, 0.5, 1, 0.5), stacked.
        layouts.add(createUniformGrid(2, 1));

        layouts.add(createUniformGrid(1, 3));

        layouts.add(createUniformGrid(3, 1));

        // Two half-width cells on top and one full-width cell below; the slots left unset stay
        // zero-sized.
        Rect[][] rects_4 = createEmptyGrid();
        rects_4[0][0] = new Rect(0.0f, 0.0f, 0.5f, 0.5f);
        rects_4[0][1] = new Rect(0.5f, 0.0f, 0.5f, 0.5f);
        rects_4[1][0] = new Rect(0.0f, 0.5f, 1.0f, 0.5f);
        layouts.add(rects_4);


        Rect[][] rects_5 = createEmptyGrid();
        rects_5[0][0] = new Rect(0.0f, 0.0f, 1.0f, 0.5f);
        rects_5[1][0] = new Rect(0.0f, 0.5f, 0.5f, 0.5f);
        rects_5[1][1] = new Rect(0.5f, 0.5f, 0.5f, 0.5f);
        layouts.add(rects_5);

        Rect[][] rects_6 = createEmptyGrid();
        rects_6[0][0] = new Rect(0.0f, 0.0f, 0.5f, 0.5f);
        rects_6[0][1] = new Rect(0.5f, 0.0f, 0.5f, 1.0f);
        rects_6[1][0] = new Rect(0.0f, 0.5f, 0.5f, 0.5f);
        layouts.add(rects_6);

        Rect[][] rects_7 = createEmptyGrid();
        rects_7[0][0] = new Rect(0.0f, 0.0f, 0.5f, 1.0f);
        rects_7[0][1] = new Rect(0.5f, 0.0f, 0.5f, 0.5f);
        rects_7[1][0] = new Rect(0.5f, 0.5f, 0.5f, 0.5f);
        layouts.add(rects_7);

        // Four vertical strips a quarter wide; x steps by 0.25, so the last strip ends at 0.75 +
        // 0.25 = 1.
        Rect[][] rects_8 = createEmptyGrid();
        rects_8[0][0] = new Rect(0.0f, 0.0f, 0.25f, 1.0f);
        rects_8[0][1] = new Rect(0.25f, 0.0f, 0.25f, 1.0f);
        rects_8[0][2] = new Rect(0.5f, 0.0f, 0.25f, 1.0f);
        rects_8[0][3] = new Rect(0.75f, 0.0f, 0.25f, 1.0f);
        layouts.add(rects_8);


        layouts.add(createUniformGrid(2, 2));

        Rect[][] rects_10 = createEmptyGrid();
        rects_10[0][0] = new Rect(0.0f, 0.0f, 1.0f, 0.25f);
        rects_10[1][0] = new Rect(0.0f, 0.25f, 1.0f, 0.25f);
        rects_10[2][0] = new Rect(0.0f, 0.5f, 1.0f, 0.25f);
        rects_10[3][0] = new Rect(0.0f, 0.75f, 1.0f, 0.25f);
        layouts.add(rects_10);


        Rect[][] rects_11 = createEmptyGrid();
        // Doubling 1.0f / 3F is exact in float, so a third cell's x plus width equals 2.0f / 3F
        // and neighbouring edges meet.
        rects_11[0][0] = new Rect(0.0f, 0.0f, 0.5f, 1.0f / 3F);
        rects_11[0][1] = new Rect(0.0f, 1.0f / 3F, 0.5f, 1.0f / 3F);
        rects_11[0][2] = new Rect(0.0f, 2.0f / 3F, 0.5f, 1.0f / 3F);
        rects_11[1][0] = new Rect(0.5f, 0.0f, 0.5f, 1.0f);
        layouts.add(rects_11);


        Rect[][] rects_12 = createEmptyGrid();
        rects_12[0][0] = new Rect(0.5f, 0.0f, 0.5f, 1.0f / 3F);
        rects_12[0][1] = new Rect(0.5f, 1.0f / 3F, 0.5f, 1.0f / 3F);
        rects_12[0][2] = new Rect(0.5f, 2.0f / 3F, 0.5f, 1.0f / 3F);
        rects_12[1][0] = new Rect(0.0f, 0.0f, 0.5f, 1.0f);
        layouts.add(rects_12);

        // Three third-width cells over a full-width bottom half; rects_14 below is the same split
        // flipped, with the strip of thirds at y = 0.5.
        Rect[][] rects_13 = createEmptyGrid();
        rects_13[0][0] = new Rect(0.0f, 0.0f, 1.0f / 3F, 0.5f);
        rects_13[0][1] = new Rect(1.0f / 3F, 0.0f, 1.0f / 3F, 0.5f);
        rects_13[0][2] = new Rect(2.0f / 3F, 0.0f, 1.0f / 3F, 0.5f);
        rects_13[1][0] = new Rect(0.0f, 0.5f, 1.0f, 0.5f);
        layouts.add(rects_13);


        Rect[][] rects_14 = createEmptyGrid();
        rects_14[0][0] = new Rect(0.0f, 0.5f, 1.0f / 3F, 0.5f);
        rects_14[0][1] = new Rect(1.0f / 3F, 0.5f, 1.0f / 3F, 0.5f);
        rects_14[0][2] = new Rect(2.0f / 3F, 0.5f, 1.0f / 3F, 0.5f);
        rects_14[1][0] = new Rect(0.0f, 0.0f, 1.0f, 0.5f);
        layouts.add(rects_14);


        // Three one-third squares across the top, then a 2/3 by 2/3 block and a 1/3-wide column
        // that fill the lower two thirds, since 1/3 + 2/3 covers the height.
        Rect[][] rects_15 = createEmptyGrid();
        rects_15[0][0] = new Rect(0.0f, 0.0f, 1.0f / 3F, 1.0f / 3F);
        rects_15[0][1] = new Rect(1.0f / 3F, 0.0f, 1.0f / 3F, 1.0f / 3F);
        rects_15[0][2] = new Rect(2.0f / 3F, 0.0f, 1.0f / 3F, 1.0f / 3F);
        rects_15[1][0] = new Rect(0.0f, 1.0f / 3F, 2.0f / 3F, 2.0f / 3F);
        rects_15[1][1] = new Rect(2.0f / 3F, 1.0f / 3F, 1.0f / 3F, 2.0f / 3F);
        layouts.add(rects_15);


        Rect[][] rects_16 = createEmptyGrid();
        rects_16[0][0] = new Rect(0.0f, 0.0f, 2.0f / 3F, 2.0f / 3F);
        rects_16[0][1] = new Rect(2.0f / 3F, 0.0f, 1.0f / 3F, 2.0f / 3F);
        rects_16[1][0] = new Rect(0.0f, 2.0f / 3F, 1.0f / 3F, 1.0f / 3F);
        rects_16[1][1] = new Rect(1.0f / 3F, 2.0f / 3F, 1.0f / 3F, 1.0f / 3F);
        rects_16[1][2] = new Rect(2.0f / 3F, 2.0f / 3F, 1.0f / 3F, 1.0f / 3F);
        layouts.add(rects_16);


        // Same geometry as rects_15 with the two lower cells in swapped slots; PuzzleView scans
        // slots row by row, so only the order of the resulting cells differs.
        Rect[][] rects_17 = createEmptyGrid();
        rects_17[0][0] = new Rect(0.0f, 0.0f, 1.0f / 3F, 1.0f / 3F);
        rects_17[0][1] = new Rect(1.0f / 3F, 0.0f, 1.0f / 3F, 1.0f / 3F);
        rects_17[0][2] = new Rect(2.0f / 3F, 0.0f, 1.0f / 3F, 1.0f / 3F);
        rects_17[1][0] = new Rect(2.0f / 3F, 1.0f / 3F, 1.0f / 3F, 2.0f / 3F);
        rects_17[1][1] = new Rect(0.0f, 1.0f / 3F, 2.0f / 3F, 2.0f / 3F);
        layouts.add(rects_17);


        // Same geometry as rects_16 with its two upper cells in swapped slots.
        Rect[][] rects_18 = createEmptyGrid();
        rects_18[0][0] = new Rect(2.0f / 3F, 0.0f, 1.0f / 3F, 2.0f / 3F);
        rects_18[0][1] = new Rect(0.0f, 0.0f, 2.0f / 3F, 2.0f / 3F);
        rects_18[1][0] = new Rect(0.0f, 2.0f / 3F, 1.0f / 3F, 1.0f / 3F);
        rects_18[1][1] = new Rect(1.0f / 3F, 2.0f / 3F, 1.0f / 3F, 1.0f / 3F);
        rects_18[1][2] = new Rect(2.0f / 3F, 2.0f / 3F, 1.0f / 3F, 1.0f / 3F);
        layouts.add(rects_18);

        layouts.add(createUniformGrid(2, 3));

        layouts.add(createUniformGrid(3, 2));

        // Three columns: the outer two split into halves and the middle one into thirds, seven
        // cells in all. The middle third sits in slot [2][0], so slot order does not follow the
        // visual order.
        Rect[][] rects_21 = createEmptyGrid();
        rects_21[0][0] = new Rect(0.0f, 0.0f, 1.0f / 3F, 0.5f);
        rects_21[0][1] = new Rect(1.0f / 3F, 0.0f, 1.0f / 3F, 1.0f / 3F);
        rects_21[0][2] = new Rect(2.0f / 3F, 0.0f, 1.0f / 3F, 0.5f);
        rects_21[1][0] = new Rect(0.0f, 0.5f, 1.0f / 3F, 0.5f);
        rects_21[1][1] = new Rect(1.0f / 3F, 2.0f / 3F, 1.0f / 3F, 1.0f / 3F);
        rects_21[1][2] = new Rect(2.0f / 3F, 0.5f, 1.0f / 3F, 0.5f);
        rects_21[2][0] = new Rect(1.0f / 3F, 1.0f / 3F, 1.0f / 3F, 1.0f / 3F);
        layouts.add(rects_21);


        // The outer columns are split into thirds and the middle column into halves, eight cells
        // in total.
        Rect[][] rects_22 = createEmptyGrid();
        rects_22[0][0] = new Rect(0.0f, 0.0f, 1.0f / 3F, 1.0f / 3F);
        rects_22[0][1] = new Rect(0.0f, 1.0f / 3F, 1.0f / 3F, 1.0f / 3F);
        rects_22[0][2] = new Rect(0.0f, 2.0f / 3F, 1.0f / 3F, 1.0f / 3F);
        rects_22[1][0] = new Rect(2.0f / 3F, 0.0f, 1.0f / 3F, 1.0f / 3F);
        rects_22[1][1] = new Rect(2.0f / 3F, 1.0f / 3F, 1.0f / 3F, 1.0f / 3F);
        rects_22[1][2] = new Rect(2.0f / 3F, 2.0f / 3F, 1.0f / 3F, 1.0f / 3F);
        rects_22[2][0] = new Rect(1.0f / 3F, 0.0f, 1.0f / 3F, 0.5f);
        rects_22[2][1] = new Rect(1.0f / 3F, 0.5f, 1.0f / 3F, 0.5f);
        layouts.add(rects_22);


        // Rows of two, three and two cells, each row a third of the height.
        Rect[][] rects_23 = createEmptyGrid();
        rects_23[0][0] = new Rect(0.0f, 0.0f, 0.5f, 1.0f / 3F);
        rects_23[0][1] = new Rect(0.5f, 0.0f, 0.5f, 1.0f / 3F);
        rects_23[1][0] = new Rect(0.0f, 1.0f / 3F, 1.0f / 3F, 1.0f / 3F);
        rects_23[1][1] = new Rect(1.0f / 3F, 1.0f / 3F, 1.0f / 3F, 1.0f / 3F);
        rects_23[1][2] = new Rect(2.0f / 3F, 1.0f / 3F, 1.0f / 3F, 1.0f / 3F);
        rects_23[2][0] = new Rect(0.0f, 2.0f / 3F, 0.5f, 1.0f / 3F);
        rects_23[2][1] = new Rect(0.5f, 2.0f / 3F, 0.5f, 1.0f / 3F);
        layouts.add(rects_23);


        // Rows of three, two and three cells, each row a third of the height.
        Rect[][] rects_24 = createEmptyGrid();
        rects_24[0][0] = new Rect(0.0f, 0.0f, 1.0f / 3F, 1.0f / 3F);
        rects_24[0][1] = new Rect(1.0f / 3F, 0.0f, 1.0f / 3F, 1.0f / 3F);
        rects_24[0][2] = new Rect(2.0f / 3F, 0.0f, 1.0f / 3F, 1.0f / 3F);
        rects_24[1][0] = new Rect(0.0f, 1.0f / 3F, 0.5f, 1.0f / 3F);
        rects_24[1][1] = new Rect(0.5f, 1.0f / 3F, 0.5f, 1.0f / 3F);
        rects_24[2][0] = new Rect(0.0f, 2.0f / 3F, 1.0f / 3F, 1.0f / 3F);
        rects_24[2][1] = new Rect(1.0f / 3F, 2.0f / 3F, 1.0f / 3F, 1.0f / 3F);
        rects_24[2][2] = new Rect(2.0f / 3F, 2.0f / 3F, 1.0f / 3F, 1.0f / 3F);
        layouts.add(rects_24);

        layouts.add(createUniformGrid(3, 3));

        // 4 by 4 is the largest uniform grid listed; createUniformGrid accepts at most 9 rows and
        // 9 columns, the size of the backing array.
        layouts.add(createUniformGrid(4, 4));

        return layouts;
    }

    /**
     * Every one of the 81 slots gets its own PuzzleRect over a zero-sized Rect rather than null,
     * so PuzzleView.rebuildCells can call width() on each slot without a null check.
     */
    public Puzzle.PuzzleRect[][] createPuzzleGrid() {
        Puzzle.PuzzleRect[][] rects = new Puzzle.PuzzleRect[9][9];
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                rects[i][j] = new Puzzle.PuzzleRect(new Rect(0.0f, 0.0f, 0.0f, 0.0f));
            }
        }
        return rects;
    }

    /**
     * Fills all 81 slots with distinct zero-sized Rects; layouts overwrite only the slots they
     * use, and the zero-area leftovers mark the unused positions.
     */
    public Rect[][] createEmptyGrid() {
        Rect[][] rect = new Rect[9][9];
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                rect[i][j] = new Rect(0.0f, 0.0f, 0.0f, 0.0f);
            }
        }
        return rect;
    }

    /**
     * Splits the frame into equal cells and places cell [i][j] at x = j / column, y = i / row.
     * Example: (2, 3) gives width 1/3 and height 0.5, so [1][2] becomes (2/3, 0.5, 1/3, 0.5). A
     * zero count leaves the loops empty and returns a blank grid.
     */
    public Rect[][] createUniformGrid(int row, int column) {
        final Rect[][] rects = createEmptyGrid();
        // Width and height are computed once and scaled by the index, so every cell in one grid
        // has the same size.
        final float width = 1.0f / column;
        final float height = 1.0f / row;
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < column; j++) {
                rects[i][j] = new Rect(j * width, i * height, width, height);
            }
        }
        return rects;
    }

}
