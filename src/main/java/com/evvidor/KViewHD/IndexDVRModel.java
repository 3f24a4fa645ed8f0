/*
 * Holds a fixed in-memory catalog of recorder models grouped by product family and answers lookups
 * against it. Each ModelInfo packs product, revision, connection type and video-input count into
 * one int id whose top octet is the product code. Lookups by id first match that octet against a
 * family, then compare the full id. Family arrays keep catalog order, so a position from one
 * method addresses the same entry in modelFromIndex and in the name arrays. The catalog is built
 * by field initializers when an instance is created, and none of the methods here change it; a
 * lookup that misses returns null, an empty string or index 0, depending on the method.
 */
package com.evvidor.KViewHD;

/**
 * Field initializers run in textual order, so mProducts must stay declared after the per-family
 * model arrays it wraps; if it were moved above them, it would capture null arrays.
 */
class IndexDVRModel {

	/**
	 * One catalog entry; as an inner class it can read the enclosing lib constants, and every
	 * instance is created inside this class's field initializers.
	 */
	class ModelInfo {
		int nModel;
		byte byProduct;
		byte byRevision;
		byte byTypeOfConnect;
		byte byNumberOfVideos;
		byte byVideoMaxActivates;
		String szModelName;
		String szShortName;
		int nDefaultMobilePort;
		int nDefaultMediaPort;
		String szDefaultMobileUsername;
		String szDefaultMobilePassword;
		String szDefaultMediaUsername;
		String szDefaultMediaPassword;

		/**
		 * Only four of the bytes form nModel; the max-active count, names, ports and default
		 * logins are stored but are not part of the id, so two entries that differ only there
		 * would share an id.
		 */
		ModelInfo (String copyName, String copyShortName,
				byte copyProduct, byte copyRevision, byte copyTypeOfConnect, byte copyVideosInput, byte copyVideoMaxActivates,
				int copyMobilePort, int copyMediaPort, String copyMobileUsername, String copyMobilePassword, String copyMediaUsername, String copyMediaPassword) {

			// Builds the model ID
			this.nModel = modelMakeInt(copyProduct, copyRevision, copyTypeOfConnect, copyVideosInput );
			
			this.szModelName	= copyName;
			this.szShortName = copyShortName;
			
			this.byProduct = copyProduct;
			this.byRevision = copyRevision;
			this.byTypeOfConnect = copyTypeOfConnect;
			this.byNumberOfVideos = copyVideosInput;
			this.byVideoMaxActivates = copyVideoMaxActivates;
			
			this.nDefaultMobilePort = copyMobilePort;
			this.nDefaultMediaPort = copyMediaPort;

			// Standard user and password
			this.szDefaultMobileUsername = copyMobileUsername;
			this.szDefaultMobilePassword = copyMobilePassword;
			this.szDefaultMediaUsername = copyMediaUsername;
			this.szDefaultMediaPassword = copyMediaPassword;
		}

		
		/*
		 * models
		 */

		/* Creates an integer from 4 bytes
		 * 1) product
		 * 2) revision
		 * 3) type of connection
		 * 4) number of video inputs
		 */
		int modelMakeInt(byte by0, byte by1, byte by2, byte by3) {
			// Each byte is promoted to a signed int before shifting, so the bytes stay in separate
			// octets only while each is non-negative; catalog values run from 1 to 16. Example:
			// SHA108 passes 1, 1, 1, 8 and gets 0x01010108.
			return (by0 << 24) | (by1 << 16) | (by2 << 8) | by3;
		}
		/**
		 * Inverse of modelMakeInt: the unsigned shift plus the cast keeps only the octet wanted,
		 * so 0x05030510 gives {5, 3, 5, 16}.
		 */
		byte[] modelMake4Bytes(int nModel) {
			byte[] byaModel = new byte[4];
			byaModel[0] = (byte) (nModel >>> 24);
			byaModel[1] = (byte) (nModel >>> 16);
			byaModel[2] = (byte) (nModel >>> 8);
			byaModel[3] = (byte) (nModel & 0xff);
			return byaModel;
		}

		
		boolean isProduct (int productToCheck) {
			// The shift binds before the mask, and the unsigned shift already leaves only eight
			// bits, so the result lies in 0..255.
			int productFromModel = nModel >>> 24 & 0xff;
			return productFromModel == productToCheck;
		}
		int getProduct() {
			return nModel >>> 24 & 0xff;
		}

		/**
		 * True for connection types 4 and 5, which equal libNS and libBR; all NS and BR entries
		 * and OT1601 (type 4) qualify, while OT401 with type 3 does not.
		 */
		boolean rxRemotePlay () {
			return byTypeOfConnect == libNS
			|| byTypeOfConnect == libBR;
		}	
	}

	// Product with its list of models
	class Products {
		byte byProductNumber;
		String szProductName;
		/**
		 * Stores the array passed in; its entries keep catalog order, which the index-based
		 * lookups rely on.
		 */
		ModelInfo mInfos[];

		Products(byte copyProductNumber, String copyProductName, ModelInfo[] copyInfo) {
			byProductNumber = copyProductNumber;
			szProductName = copyProductName;

			mInfos = copyInfo;
		}
	}

	/**
	 * Counts the families in mProducts, which has six entries; productEL has a name in
	 * mProductNames but no family here.
	 */
	int productGetKinds () {
		return this.mProducts.length;
	}
	String productGetName(int nIndex) {
		String szProduct = "";
		// An out-of-range index gives an empty string rather than null.
		if (nIndex <0 || nIndex >=this.mProducts.length) return szProduct;
		szProduct = this.mProducts[nIndex].szProductName;
		return szProduct;
	}
	String[] productGetName() {
		// Result order matches mProducts, so a position chosen from it can be passed to
		// modelFromIndex as the product index.
		String[] szaProducts = new String[this.mProducts.length];
		for (int nCopy=0; nCopy< this.mProducts.length; nCopy++) {
			szaProducts[nCopy] = this.mProducts[nCopy].szProductName;
		}
		return szaProducts;
	}
	/**
	 * Linear scan for the family's position; an unknown code also yields 0, so a miss cannot be
	 * told apart from the SHA family at position 0.
	 */
	int productGetIndex(byte byProductNumber) {
		int nIndex = 0;
		for (int k = 0; k < mProducts.length; k++) {
			if (byProductNumber == mProducts[k].byProductNumber) {
				nIndex = k;
				break;
			}
		}
		return nIndex;
	}
	public ModelInfo modelFromHex(int nHex) {

		// The id's top octet names the family, so only that family's models are compared; an id
		// whose family is absent returns null. Example: 0x05030510 selects BR and matches BR1611P.
		byte byProductNumber = (byte) (nHex >>> 24 & 0xff);
		ModelInfo mI = null;
		for (int nProduct = 0; nProduct < mProducts.length; nProduct++) {
			if (mProducts[nProduct].byProductNumber != byProductNumber) continue;
			for (int nModel=0; nModel < mProducts[nProduct].mInfos.length; nModel++) {
				if (nHex != mProducts[nProduct].mInfos[nModel].nModel) continue;
				mI = mProducts[nProduct].mInfos[nModel];
				// The break leaves only the inner loop; the outer loop keeps going, but no other
				// family has the same code, so the match stands.
				break;
			}
		}

		return mI;
	}

	public ModelInfo modelFromName(String nameToFind) {
		ModelInfo mI = null;
		for (int nProduct = 0; nProduct < mProducts.length; nProduct++) {
			for (int nModel=0; nModel < mProducts[nProduct].mInfos.length; nModel++) {
				// Exact, case-sensitive comparison with the full model name; a null name throws
				// NullPointerException. The break leaves only the inner loop, so if a name
				// repeated, the last family scanned would win; the catalog's full names are
				// distinct.
				int nCompare = nameToFind.compareTo(mProducts[nProduct].mInfos[nModel].szModelName);
				if (nCompare != 0) continue;
				mI = mProducts[nProduct].mInfos[nModel];
				break;
			}
		}

		return mI;
	}
	public ModelInfo modelFromName(String szSeries, String szModel) {
		ModelInfo mI = null;
		// Short names repeat across families (401 exists in OT, NS, BR and TC), so the series
		// prefix is what makes the match unique. Both joinings are tried for each entry: ("NS",
		// "401") builds NS-401, which matches nothing, and NS401, which matches.
		String szFindWithDash = szSeries + "-" + szModel;
		String szFindWithoutDash = szSeries + "" + szModel;

		for (int nProduct = 0; nProduct < mProducts.length; nProduct++) {
			for (int nModel=0; nModel < mProducts[nProduct].mInfos.length; nModel++) {
				int nCompare = szFindWithDash.compareTo(mProducts[nProduct].mInfos[nModel].szModelName);
				if (nCompare == 0) {
					mI = mProducts[nProduct].mInfos[nModel];
					break;
				}
				nCompare = szFindWithoutDash.compareTo(mProducts[nProduct].mInfos[nModel].szModelName);
				if (nCompare == 0) {
					mI = mProducts[nProduct].mInfos[nModel];
					break;
				}
			}
		}
		return mI;
	}

	ModelInfo modelFromIndex(int nProductIndex, int nModelIndex) {
		// Both indexes are range-checked and any miss returns null, so positions taken from the
		// productGetName and modelGetName arrays always resolve to an entry.
		if (nProductIndex < 0 || nProductIndex >=this.mProducts.length) return null;
		if (nModelIndex < 0 || nModelIndex >=this.mProducts[nProductIndex].mInfos.length)
			return null;
		return this.mProducts[nProductIndex].mInfos[nModelIndex];
	}
	/**
	 * Returns the first model of the first family, SHA104; there is no range check, so it depends
	 * on mProducts and its first array being non-empty.
	 */
	ModelInfo modelFromDefault() {
		return this.mProducts[0].mInfos[0];
	}
	
	/**
	 * Returns null, not an empty array, when no family has the code, as with productEL; names come
	 * in catalog order, so an array position is the model index for modelFromIndex.
	 */
	String[] modelGetName(byte byProductNumber) {
		String[] szaNames = null;
		for (int nProduct=0; nProduct<this.mProducts.length; nProduct++) {
			if (byProductNumber != this.mProducts[nProduct].byProductNumber) continue;
			szaNames = new String[this.mProducts[nProduct].mInfos.length];
			for (int nCopy=0; nCopy<mProducts[nProduct].mInfos.length; nCopy++) {
				szaNames[nCopy] = mProducts[nProduct].mInfos[nCopy].szModelName;
			}
			break;
		}
		return szaNames;
	}
	/**
	 * Same scan as modelGetName but yields short names, which can repeat between families and are
	 * unique only within one family.
	 */
	String[] modelGetShortName(byte byProductNumber) {
		String[] szaNames = null;
		for (int nProduct=0; nProduct<this.mProducts.length; nProduct++) {
			if (byProductNumber != this.mProducts[nProduct].byProductNumber) continue;
			szaNames = new String[this.mProducts[nProduct].mInfos.length];
			for (int nCopy=0; nCopy<this.mProducts[nProduct].mInfos.length; nCopy++) {
				szaNames[nCopy] = mProducts[nProduct].mInfos[nCopy].szShortName;
			}
			break;
		}
		return szaNames;
	}
	/**
	 * Same bounds rules as modelFromIndex: null if either index is out of range.
	 */
	String modelGetShortNameByIndex(int nProductIndex, int nModelIndex) {
		if (nProductIndex < 0 || nProductIndex >=this.mProducts.length) return null;
		if (nModelIndex < 0 || nModelIndex >=this.mProducts[nProductIndex].mInfos.length)
			return null;
		return this.mProducts[nProductIndex].mInfos[nModelIndex].szShortName;
	}

		/**
		 * Gives the model's position inside its own family, not across the whole catalog. Paired
		 * with productGetIndex on the id's top octet, it addresses the entry for modelFromIndex.
		 * An unknown id returns 0, the family's first model.
		 */
		int modelGetIndex(int nModelHex) {
		byte byProductNumber = (byte) (nModelHex >>> 24 & 0xff);
		for (int nProductIndex=0; nProductIndex<mProducts.length; nProductIndex++) {
			if (byProductNumber != mProducts[nProductIndex].byProductNumber) continue;
			for (int nModelIndex=0; nModelIndex<mProducts[nProductIndex].mInfos.length; nModelIndex++) {
				if (mProducts[nProductIndex].mInfos[nModelIndex].nModel == nModelHex) {
					return nModelIndex;
				}
			}
		}
		// not found: first model index
		return 0;
	}
	
	class ProductName {
		/**
		 * Holds the product code, not an array position: productSHA is 1 although it sits first.
		 */
		int index;
		String name;
		
		ProductName(int localIndex, String localName) {
			index = localIndex;
			name = localName;
		}
	}
	
	/*
	 * Product type references
	 */
	final byte productSHA = 0x01;
	/**
	 * Product codes fill the top octet of nModel and match Products.byProductNumber; productEL has
	 * no family in mProducts.
	 */
	final byte productSHAV2 = 0x02;
	final byte productOT = 0x03;
	final byte productNS = 0x04;
	final byte productBR = 0x05;
	final byte productTC = 0x06;
	final byte productEL = 0x07;

	/*
	 * Library type references
	 */
	final byte libSHA = 0x01;
	/**
	 * rxRemotePlay compares these library codes with ModelInfo.byTypeOfConnect; they share the
	 * values 1 to 5 with the product codes of the same suffix.
	 */
	final byte libSHAV2 = 0x02;
	final byte libOT = 0x03;
	final byte libNS = 0x04;
	final byte libBR = 0x05;

	/*
	 * Array Product Kind
	 */
	private final ProductName mProductNames[] = {
		new ProductName(productSHA, "SHA"),
		new ProductName(productSHAV2, "SHA V2"),
		new ProductName(productOT, "OT"),
		new ProductName(productNS, "NS"),
		new ProductName(productBR, "BR"),
		new ProductName(productTC, "TC"),
		new ProductName(productEL, "EL"),
	};

	/*
	 * Array if type SHA
	 */
	private final ModelInfo mModelsSHA[] = {
		new ModelInfo(
				"SHA104",
				"104",
				productSHA,				// first series
				(byte) 0x01,			// release n.1
				(byte) 1,				// way to connect
				(byte) 4,				// 4 cameras were accepted on input
				(byte) 4,				// 4 cameras could be active simultaneously
				18004,					// mobile port
				9000,					// media port
				"admin",				// mobile username
				"123456",				// password
				"admin",				// media username
				""						// password
				),	
		new ModelInfo(
				"SHA108",
				"108",
				productSHA,				// first series
				(byte) 0x01,			// release n.1
				(byte) 1,				// way to connect
				(byte) 8,				// 8 cameras were accepted on input
				(byte) 4,				// but only 4 could be active at a time
				18004,					// mobile port
				9000,					// media port
				"admin",				// mobile username
				"123456",				// password
				"admin",				// media username
				""						// password
				),
		new ModelInfo(
				"SHA116",
				"116",
				productSHA,
				(byte) 0x01,
				(byte) 1,
				(byte) 16,
				(byte) 4,
				18004,
				9000,
				"admin",
				"123456",
				"admin",
				""
				)
	};

	/*
	 * Array if type SHAV2
	 */
	private final ModelInfo mModelsSHAV2[] = {
		new ModelInfo(
				"SHA104.V2",
				"104",
				productSHAV2,
				(byte) 0x01,
				(byte) 2,
				(byte) 4,
				(byte) 4,
				18004,
				9000,
				"admin",
				"123456",
				"admin",
				""
				),
		new ModelInfo(
				"SHA108.V2",
				"108",
				productSHAV2,
				(byte) 0x01,
				(byte) 2,
				(byte) 8,
				(byte) 4,
				18004,
				9000,
				"admin",
				"123456",
				"admin",
				""
				),
		new ModelInfo(
				"SHA116.V2",
				"116",
				productSHAV2,
				(byte) 0x01,
				(byte) 2,
				(byte) 16,
				(byte) 4,	
				18004,
				9000,
				"admin",
				"123456",
				"admin",
				""
				),
		new ModelInfo(
				"SHA14",
				"14",
				productSHAV2,
				(byte) 0x02,
				(byte) 2,
				(byte) 4,
				(byte) 4,
				18004,
				9000,
				"admin",
				"123456",
				"admin",
				""
				),
		new ModelInfo(
				"SHA24",
				"24",
				productSHAV2,
				(byte) 0x02,
				(byte) 2,
				(byte) 8,
				(byte) 4,
				18004,
				9000,
				"admin",
				"123456",
				"admin",
				""
				),
		new ModelInfo(
				"SHA28",
				"28",
				productSHAV2,
				(byte) 0x02,
				(byte) 2,
				(byte) 16,
				(byte) 4,
				18004,
				9000,
				"admin",
				"123456",
				"admin",
				""
				)
	};

	/*
	 * Array if type OT
	 */
	private final ModelInfo mModelsOT[] = {
		new ModelInfo(
				"OT401",
				"401",
				productOT,
				(byte) 0x01,
				(byte) 3,
				(byte) 4,
				(byte) 4,
				18004,
				9000,
				"admin",
				"123456",
				"admin",
				""
				),
		new ModelInfo(
				"OT801",
				"801",
				productOT,
				(byte) 0x01,
				(byte) 3,
				(byte) 8,
				(byte) 8,
				18004,
				9000,
				"admin",
				"123456",
				"admin",
				""
				),
		new ModelInfo(
				"OT1601",
				"1601",
				productOT,
				(byte) 0x01,
				(byte) 4,
				(byte) 16,
				(byte) 16,
				18004,
				9000,
				"admin",
				"123456",
				"admin",
				""
				)
	};

	/*
	 * Array if type NS
	 */
	private final ModelInfo mModelsNS[] = {
		new ModelInfo(
				"NS401",
				"401",
				productNS,
				(byte) 0x01,
				(byte) 4,
				(byte) 4,
				(byte) 4,
				18004,
				9000,
				"admin",
				"123456",
				"admin",
				""
				),
		new ModelInfo(
				"NS801",
				"801",
				productNS,
				(byte) 0x01,
				(byte) 4,
				(byte) 8,
				(byte) 8,
				18004,
				9000,
				"admin",
				"123456",
				"admin",
				""
				),
		new ModelInfo(
				"NS1601",
				"1601",
				productNS,
				(byte) 0x01,
				(byte) 4,
				(byte) 16,
				(byte) 16,
				18004,
				9000,
				"admin",
				"123456",
				"admin",
				""
				),
		new ModelInfo(
				"NS421",
				"421",
				productNS,
				(byte) 0x02,
				(byte) 4,
				(byte) 4,
				(byte) 4,
				18004,
				9000,
				"admin",
				"123456",
				"admin",
				""
				),
		new ModelInfo(
				"NS821",
				"821",
				productNS,
				(byte) 0x02,
				(byte) 4,
				(byte) 8,
				(byte) 8,
				18004,
				9000,
				"admin",
				"123456",
				"admin",
				""
				)
	};

	/*
	 * Array if type BR
	 */
	private final ModelInfo mModelsBR[] = {
		new ModelInfo(
				"BR401", "401", productBR, (byte) 0x01, (byte) 5, (byte) 4, (byte) 4,
				18004, 9000,
				"admin", "123456", "admin", ""
				),
		new ModelInfo(
				"BR801", "801", productBR, (byte) 0x01, (byte) 5, (byte) 8, (byte) 8, 
				18004, 9000,
				"admin", "123456", "admin", ""
				),
		new ModelInfo(
				"BR1601", "1601", productBR, (byte) 0x01, (byte) 5, (byte) 16, (byte) 16,
				18004, 9000,
				"admin", "123456", "admin", ""
				),
		new ModelInfo(
				"BR1611P", "1611P", productBR, (byte) 0x03, (byte) 5, (byte) 16, (byte) 16, 
				18004, 9000,
				"admin", "123456", "admin", ""
				),
		new ModelInfo(
				"BR421", "421", productBR, (byte) 0x02, (byte) 5, (byte) 4, (byte) 4,
				18004, 9000,
				"admin", "123456", "admin", ""
				),
		new ModelInfo(
				"BR821", "821", productBR, (byte) 0x02, (byte) 5, (byte) 8, (byte) 8,
				18004, 9000,
				"admin", "123456", "admin", ""
				),
		new ModelInfo(
				"BR1621", "1621", productBR, (byte) 0x02, (byte) 5, (byte) 16, (byte) 16,
				18004, 9000,
				"admin", "123456", "admin", ""
				)
	};

	/*
	 * Array if type TC
	 */
	private final ModelInfo mModelsTC[] = {
		new ModelInfo(
				"TC401", "401", productTC, (byte) 1, (byte) 3, (byte) 4, (byte) 4,
				18004, 9000,
				"admin", "123456", "admin", ""
				),
		new ModelInfo(
				"TC801", "801", productTC, (byte) 1, (byte) 3, (byte) 8, (byte) 8,
				18004, 9000,
				"admin", "123456", "admin", ""
				)
	};

	/*
	 * Array of Products
	 */
	private Products mProducts[] = {
		new Products( productSHA, "SHA", this.mModelsSHA ),
		new Products( productSHAV2, "SHA V2", this.mModelsSHAV2 ),
		new Products( productOT, "OT", this.mModelsOT ),
		new Products( productNS, "NS", this.mModelsNS ),
		new Products( productBR, "BR", this.mModelsBR ),
		new Products( productTC, "TC", this.mModelsTC ),
	};


}
