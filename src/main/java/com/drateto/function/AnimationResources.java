/*
 * Defines named integer constants for animation entries, so that other code can refer to an
 * animation by a field name rather than by its number. Almost every field is a compile-time
 * constant, which the compiler copies into each class that reads it. The two push_fade_in_out
 * fields are different: the static initializer at the end of the class sets them, so readers fetch
 * them when the program runs. The class holds no changing state and defines no methods. Every
 * value shares the upper sixteen bits 0x7f01, and the values increase in the order the fields are
 * declared.
 */
package com.drateto.function;

/**
 * The class is final, so it cannot be subclassed. The annotation asks tools that report unused
 * members to stay quiet about fields that nothing reads. The values rise down the list but are not
 * consecutive. For example, btn_radio_to_on_mtrl_ring_outer_path_animation is 0x7f010026 and the
 * next field, design_bottom_sheet_slide_in, is 0x7f010028. When adding an entry, check the
 * neighbouring values rather than adding one to the previous field. No two fields currently share
 * a value.
 */
@SuppressWarnings("unused")
public final class AnimationResources {

	/** {@value } */
	public static final int abc_fade_in                                         = 0x7f010000;
	/** {@value } */
	public static final int abc_fade_out                                        = 0x7f010001;
	/** {@value } */
	public static final int abc_grow_fade_in_from_bottom                        = 0x7f010002;
	/** {@value } */
	public static final int abc_popup_enter                                     = 0x7f010003;
	/** {@value } */
	public static final int abc_popup_exit                                      = 0x7f010004;
	/** {@value } */
	public static final int abc_shrink_fade_out_from_bottom                     = 0x7f010005;
	/** {@value } */
	public static final int abc_slide_in_bottom                                 = 0x7f010006;
	/** {@value } */
	public static final int abc_slide_in_top                                    = 0x7f010007;
	/** {@value } */
	public static final int abc_slide_out_bottom                                = 0x7f010008;
	/** {@value } */
	public static final int abc_slide_out_top                                   = 0x7f010009;
	/** {@value } */
	public static final int abc_tooltip_enter                                   = 0x7f01000a;
	/** {@value } */
	public static final int abc_tooltip_exit                                    = 0x7f01000b;
	/** {@value } */
	public static final int anm_bottom_in                                       = 0x7f01000c;
	/** {@value } */
	public static final int anm_bottom_out                                      = 0x7f01000d;
	/** {@value } */
	public static final int anm_finance_list_manager_delay_text_fade_out        = 0x7f01000e;
	/** {@value } */
	public static final int anm_func_win_alpha_0                                = 0x7f01000f;
	/** {@value } */
	public static final int anm_func_win_alpha_1                                = 0x7f010010;
	/** {@value } */
	public static final int anm_left_in                                         = 0x7f010011;
	/** {@value } */
	public static final int anm_left_out                                        = 0x7f010012;
	/** {@value } */
	public static final int anm_right_in                                        = 0x7f010013;
	/** {@value } */
	public static final int anm_right_out                                       = 0x7f010014;
	/** {@value } */
	public static final int anm_top_in                                          = 0x7f010015;
	/** {@value } */
	public static final int anm_top_out                                         = 0x7f010016;
	/** {@value } */
	public static final int appwidget_bottom_in                                 = 0x7f010017;
	/** {@value } */
	public static final int appwidget_bottom_out                                = 0x7f010018;
	/** {@value } */
	public static final int appwidget_top_in                                    = 0x7f010019;
	/** {@value } */
	public static final int appwidget_top_out                                   = 0x7f01001a;
	/** {@value } */
	public static final int btn_checkbox_to_checked_box_inner_merged_animation  = 0x7f01001b;
	/** {@value } */
	public static final int btn_checkbox_to_checked_box_outer_merged_animation  = 0x7f01001c;
	/** {@value } */
	public static final int btn_checkbox_to_checked_icon_null_animation          = 0x7f01001d;
	/** {@value } */
	public static final int btn_checkbox_to_unchecked_box_inner_merged_animation   = 0x7f01001e;
	/** {@value } */
	public static final int btn_checkbox_to_unchecked_check_path_merged_animation  = 0x7f01001f;
	/** {@value } */
	public static final int btn_checkbox_to_unchecked_icon_null_animation           = 0x7f010020;
	/** {@value } */
	public static final int btn_radio_to_off_mtrl_dot_group_animation               = 0x7f010021;
	/** {@value } */
	public static final int btn_radio_to_off_mtrl_ring_outer_animation              = 0x7f010022;
	/** {@value } */
	public static final int btn_radio_to_off_mtrl_ring_outer_path_animation         = 0x7f010023;
	/** {@value } */
	public static final int btn_radio_to_on_mtrl_dot_group_animation                = 0x7f010024;
	/** {@value } */
	public static final int btn_radio_to_on_mtrl_ring_outer_animation               = 0x7f010025;
	/** {@value } */
	public static final int btn_radio_to_on_mtrl_ring_outer_path_animation          = 0x7f010026;
	/** {@value } */
	public static final int design_bottom_sheet_slide_in                            = 0x7f010028;
	/** {@value } */
	public static final int design_bottom_sheet_slide_out                           = 0x7f010029;
	/** {@value } */
	public static final int design_snackbar_in                                      = 0x7f01002a;
	/** {@value } */
	public static final int design_snackbar_out                                     = 0x7f01002b;
	/** {@value } */
	public static final int disappear                                               = 0x7f01002c;
	/** {@value } */
	public static final int edge_slide_in_bottom                                    = 0x7f01002d;
	/** {@value } */
	public static final int edge_slide_in_left                                      = 0x7f01002e;
	/** {@value } */
	public static final int edge_slide_out_right                                    = 0x7f01002f;
	/** {@value } */
	public static final int edge_slide_out_top                                      = 0x7f010030;
	/** {@value } */
	public static final int fragment_close_enter                                    = 0x7f010031;
	/** {@value } */
	public static final int fragment_close_exit                                     = 0x7f010032;
	/** {@value } */
	public static final int fragment_fade_enter                                     = 0x7f010033;
	/** {@value } */
	public static final int fragment_fade_exit                                      = 0x7f010034;
	/** {@value } */
	public static final int fragment_fast_out_extra_slow_in                         = 0x7f010035;
	/** {@value } */
	public static final int fragment_open_enter                                     = 0x7f010036;
	/** {@value } */
	public static final int fragment_open_exit                                      = 0x7f010037;
	/** {@value } */
	public static final int grow_from_bottom                                        = 0x7f010038;
	/** {@value } */
	public static final int grow_from_bottomleft_to_topright                        = 0x7f010039;
	/** {@value } */
	public static final int grow_from_bottomright_to_topleft                        = 0x7f01003a;
	/** {@value } */
	public static final int grow_from_top                                           = 0x7f01003b;
	/** {@value } */
	public static final int grow_from_topleft_to_bottomright                        = 0x7f01003c;
	/** {@value } */
	public static final int grow_from_topright_to_bottomleft                        = 0x7f01003d;
	/** {@value } */
	public static final int drateto_grow_from_bottom                                 = 0x7f01003f;
	/** {@value } */
	public static final int drateto_grow_from_bottomleft_to_topright                 = 0x7f010040;
	/** {@value } */
	public static final int drateto_grow_from_bottomright_to_topleft                 = 0x7f010041;
	/** {@value } */
	public static final int drateto_grow_from_top                                    = 0x7f010042;
	/** {@value } */
	public static final int drateto_grow_from_topleft_to_bottomright                 = 0x7f010043;
	/** {@value } */
	public static final int drateto_grow_from_topright_to_bottomleft                 = 0x7f010044;
	/** {@value } */
	public static final int drateto_shrink_from_bottom                               = 0x7f010045;
	/** {@value } */
	public static final int drateto_shrink_from_bottomleft_to_topright               = 0x7f010046;
	/** {@value } */
	public static final int drateto_shrink_from_bottomright_to_topleft               = 0x7f010047;
	/** {@value } */
	public static final int drateto_shrink_from_top                                  = 0x7f010048;
	/** {@value } */
	public static final int drateto_shrink_from_topleft_to_bottomright               = 0x7f010049;
	/** {@value } */
	public static final int drateto_shrink_from_topright_to_bottomleft               = 0x7f01004a;
	/** {@value } */
	public static final int mtrl_bottom_sheet_slide_in                              = 0x7f01004b;
	/** {@value } */
	public static final int mtrl_bottom_sheet_slide_out                             = 0x7f01004c;
	/** {@value } */
	public static final int mtrl_card_lowers_interpolator                           = 0x7f01004d;
	/** {@value } */
	public static final int phone_anim_bottom_in_300                                = 0x7f01004e;
	/** {@value } */
	public static final int phone_anim_bottom_out_300                               = 0x7f01004f;
	/** {@value } */
	public static final int phone_i_anim_bottom_in_300                              = 0x7f010052;
	/** {@value } */
	public static final int phone_i_anim_bottom_out_300                             = 0x7f010053;
	/** {@value } */
	public static final int pump_bottom                                             = 0x7f01005a;
	/** {@value } */
	public static final int pump_top                                                = 0x7f01005b;
	public static final int push_fade_in_out;
	/**
	 * The same rules apply as for push_fade_in_out. When another class reads either of these two
	 * fields, that read triggers initialization of AnimationResources if it has not already run.
	 * Reading a literal constant such as pump_top does not trigger it, because that number was
	 * already copied into the reading class at compile time.
	 */
	public static final int push_fade_in_out_v2;
	/** {@value } */
	public static final int shrink_from_bottom                                      = 0x7f010063;
	/** {@value } */
	public static final int shrink_from_bottomleft_to_topright                      = 0x7f010064;
	/** {@value } */
	public static final int shrink_from_bottomright_to_topleft                      = 0x7f010065;
	/** {@value } */
	public static final int shrink_from_top                                         = 0x7f010066;
	/** {@value } */
	public static final int shrink_from_topleft_to_bottomright                      = 0x7f010067;
	/** {@value } */
	public static final int shrink_from_topright_to_bottomleft                      = 0x7f010068;
	/** {@value } */
	public static final int slide_in_right                                          = 0x7f010069;
	/** {@value } */
	public static final int slide_out_left                                          = 0x7f01006a;

	// Assigned at class initialization, so these two are not compile-time constants.
	static {
		// This runs once, when the class is first initialized. The value is stored only in this
		// class's bytecode, not in callers. Changing it here therefore takes effect in other
		// classes without recompiling them. The constant fields above behave differently: their
		// old values stay inlined in callers that are already compiled. The value 0x7f01005c sits
		// between pump_top (0x7f01005b) and shrink_from_bottom (0x7f010063), which keeps the list
		// in ascending order.
		push_fade_in_out    = 0x7f01005c;
		// This is set to 0x7f01005d, one above push_fade_in_out. The two assignments do not depend
		// on each other, so their order inside the block does not matter. Each field must still be
		// assigned exactly once here, and no other code in the class writes to either field.
		push_fade_in_out_v2 = 0x7f01005d;
	}
}
