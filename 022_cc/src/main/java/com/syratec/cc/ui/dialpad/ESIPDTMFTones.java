/*
 * Integer codes for the twelve keypad tones; digits equal their own value, star is 10 and hash is
 * 11.
 */
package com.syratec.cc.ui.dialpad;

public interface ESIPDTMFTones {
    
    int EDTMF_0 = 0;
    
    int EDTMF_1 = 1;
    
    int EDTMF_2 = 2;
    
    int EDTMF_3 = 3;
    
    int EDTMF_4 = 4;
    
    int EDTMF_5 = 5;
    
    int EDTMF_6 = 6;
    
    int EDTMF_7 = 7;
    
    int EDTMF_8 = 8;
    
    int EDTMF_9 = 9;
    
    int EDTMF_Star = 10;
    
    int EDTMF_Hash = 11;
}
