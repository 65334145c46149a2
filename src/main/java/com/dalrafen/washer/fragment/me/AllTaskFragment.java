package com.dalrafen.washer.fragment.me;

import com.dalrafen.washer.fragment.main.FunctionWebFragment;

/**
 * The page of all the user's washing tasks, at the URL given in BUNDER_WEB_URL.
 */
public class AllTaskFragment extends FunctionWebFragment {
}
