package com.nordevia.quanchenguser.model;

import java.io.Serializable;

/*红包收入
* */
public class RedInComeModel implements Serializable{
}
