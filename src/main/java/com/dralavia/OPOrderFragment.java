package com.dralavia;

import com.drateto.trade.order.NewOrderFrame;

/**
 * The app's stock order page ("SO_Order", MyDrateto.createFragment): the order frame, which picks
 * its order pages by the FunctionEvent of its arguments.
 */
public class OPOrderFragment extends NewOrderFrame {
}
