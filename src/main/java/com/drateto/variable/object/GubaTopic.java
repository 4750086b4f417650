package com.drateto.variable.object;

import java.util.ArrayList;
import java.util.List;

/** A list of forum posts with the title and message of the answer. */
public class GubaTopic {
    public String title = "";
    public String message = "";
    public List<GubaPost> posts = new ArrayList<GubaPost>();
}
