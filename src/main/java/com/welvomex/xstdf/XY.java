/*
 * Mutable integer coordinate pair; the getters return the public fields as they are.
 */
package com.welvomex.xstdf;

class XY {
    			public int 		X;
    			public int 		Y;
   
    			public int		getX()					{return X;}
				public int		getY()					{return Y;}

}
