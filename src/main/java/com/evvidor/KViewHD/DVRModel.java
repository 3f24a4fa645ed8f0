/*
 * Catalogs the supported recorder models and maps each one to a display name, a connection family,
 * a video count, default ports and a default login. Every lookup is a switch on this, so a new
 * constant gets 0, null or Connect.unspecified from each method until it is added to that switch.
 * fromOrdinal and fromString turn stored values back into constants. defaultUsername and
 * defaultPassword get their answer through typeOfConnect rather than from the model itself.
 */
package com.evvidor.KViewHD;

enum DVRModel {

	/**
	 * unspecified is ordinal 0 and the models follow in declaration order, so reordering constants
	 * changes what fromOrdinal resolves a stored number to.
	 */
	unspecified,

	SHA104, SHA108, SHA116, SHA104v2, SHA108v2, SHA116v2, SHA14, SHA24, SHA28,
	OT401, OT801,
	NS401, NS801, NS1601,
	BR401, BR801, BR1601, BR1611P,
	OT1601, BR421, BR821, BR1621, NS421, NS821, EL421, EL821, EL1621, TC401, TC801,

	/**
	 * Sentinel after the last model, at ordinal 30; every per-model method sends it to its default
	 * branch, and toString shows it as "unspecified".
	 */
	count;

	
	/**
	 * typeOfConnect puts each of the 29 real models into exactly one of the four families other
	 * than unspecified.
	 */
	enum Connect {
		unspecified, RxSHA, KxOT, RxNS, RxBR
	}
	
	@Override
	public String toString() {
		// Display name used by fromString for lookups. SHA14, SHA24 and SHA28 get a " v2" suffix
		// although their constant names lack it; unspecified and count both fall to default and
		// yield "unspecified".
		String szModelName;
		switch (this) {
		case SHA104:
			szModelName = "SHA-104";
			break;
		case SHA108:
			szModelName = "SHA-108";
			break;
		case SHA116:
			szModelName = "SHA-116";
			break;
		case SHA104v2:
			szModelName = "SHA-104 v2";
			break;
		case SHA108v2:
			szModelName = "SHA-108 v2";
			break;
		case SHA116v2:
			szModelName = "SHA-116 v2";
			break;
		case SHA14:
			szModelName = "SHA-14 v2";
			break;
		case SHA24:
			szModelName = "SHA-24 v2";
			break;
		case SHA28:
			szModelName = "SHA-28 v2";
			break;
		case OT401:
			szModelName = "OT-401";
			break;
		case OT801:
			szModelName = "OT-801";
			break;
		case NS401:
			szModelName = "NS-401";
			break;
		case NS801:
			szModelName = "NS-801";
			break;
		case NS1601:
			szModelName = "NS-1601";
			break;
		case BR401:
			szModelName = "BR-401";
			break;
		case BR801:
			szModelName = "BR-801";
			break;
		case BR1601:
			szModelName = "BR-1601";
			break;
		case BR1611P:
			szModelName = "BR-1611P";
			break;
		case OT1601:
			szModelName = "OT-1601";
			break;
		case BR421:
			szModelName = "BR-421";
			break;
		case BR821:
			szModelName = "BR-821";
			break;
		case BR1621:
			szModelName = "BR-1621";
			break;
		case NS421:
			szModelName = "NS-421";
			break;
		case NS821:
			szModelName = "NS-821";
			break;
		case EL421:
			szModelName = "EL-421";
			break;
		case EL821:
			szModelName = "EL-821";
			break;
		case EL1621:
			szModelName = "EL-1621";
			break;
		case TC401:
			szModelName = "TC-401";
			break;
		case TC801:
			szModelName = "TC-801";
			break;
		default:
			szModelName = unspecified.name();
			break;
		}
		return szModelName;
	}

	final Connect typeOfConnect() {
		Connect connectType = Connect.unspecified;
		switch (this) {
		case SHA104:
		case SHA108:
		case SHA116:
		case SHA104v2:
		case SHA108v2:
		case SHA116v2:
		case SHA14:
		case SHA24:
		case SHA28:
			connectType = Connect.RxSHA;
			break;
		case OT401:
		case OT801:
		case OT1601:
		case TC801:
		case TC401:
			connectType = Connect.KxOT;
			break;
		case NS401:
		case NS801:
		case NS1601:
		case NS421:
		case NS821:
		case EL421:
		case EL821:
		case EL1621:
			connectType = Connect.RxNS;
			break;
		case BR401:
		case BR801:
		case BR1601:
		case BR1611P:
		case BR421:
		case BR821:
		case BR1621:
			connectType = Connect.RxBR;
			break;
		default:
			break;
		}

		return connectType;
	}

	/**
	 * Video count is 4, 8 or 16 for every real model and 0 for unspecified and count; for example,
	 * BR821 falls in the BR821/BR801 case and gives 8.
	 */
	final int numberOfVideos() {
		int nVideos = 0;
		switch (this) {
		case SHA116:
			nVideos = 16;
			break;
		case SHA116v2:
			nVideos = 16;
			break;
		case SHA28:
			nVideos = 16;
			break;
		case SHA24:
			nVideos = 8;
			break;
		case SHA108:
			nVideos = 8;
			break;
		case SHA108v2:
			nVideos = 8;
			break;
		case SHA104:
		case SHA104v2:
			nVideos = 4;
			break;
		case SHA14:
			nVideos = 4;
			break;
		case NS1601:
			nVideos = 16;
			break;
		case NS821:
			nVideos = 8;
			break;
		case EL821:
			nVideos = 8;
			break;
		case NS421:
			nVideos = 4;
			break;
		case EL421:
			nVideos = 4;
			break;
		case NS801:
			nVideos = 8;
			break;
		case NS401:
			nVideos = 4;
			break;
		case EL1621:
			nVideos = 16;
			break;
		case TC801:
			nVideos = 8;
			break;
		case TC401:
			nVideos = 4;
			break;

		case BR1611P:
		case BR1621:
		case BR1601:
			nVideos = 16;
			break;
		case BR821:
		case BR801:
			nVideos = 8;
			break;
		case BR421:
		case BR401:
			nVideos = 4;
			break;
		case OT1601:
			nVideos = 16;
			break;
		case OT801:
			nVideos = 8;
			break;
		case OT401:
			nVideos = 4;
			break;
		default:
			nVideos = 0;
			break;
		}
		return nVideos;
	}

	/**
	 * Every real model gets 4; only unspecified and count reach the default of 0.
	 */
	final int numberOfMaxVideoConnect() {
		int nMaxVideoConnect = 0;
		switch (this) {
		case SHA116:
		case SHA116v2:
		case SHA28:
		case SHA24:
		case SHA108:
		case SHA108v2:
		case SHA104:
		case SHA104v2:
		case SHA14:
		case NS1601:
		case NS821:
		case NS421:
		case NS801:
		case NS401:
		case EL1621:
		case EL821:
		case EL421:
		case TC801:
		case TC401:
		case BR1611P:
		case BR1621:
		case BR1601:
		case BR821:
		case BR801:
		case BR421:
		case BR401:
		case OT1601:
		case OT801:
		case OT401:
			nMaxVideoConnect = 4;
			break;
		default:
			nMaxVideoConnect = 0;
			break;
		}
		return nMaxVideoConnect;
	}

	/**
	 * Same port for every real model; unspecified and count return 0.
	 */
	final int defaultMobilePort() {
		int nDefaultPort = 0;
		switch (this) {
		case SHA116:
		case SHA116v2:
		case SHA28:
		case SHA24:
		case SHA108:
		case SHA108v2:
		case SHA104:
		case SHA104v2:
		case SHA14:
		case NS1601:
		case NS821:
		case NS421:
		case NS801:
		case NS401:
		case EL1621:
		case EL821:
		case EL421:
		case TC801:
		case TC401:
		case BR1611P:
		case BR1621:
		case BR1601:
		case BR821:
		case BR801:
		case BR421:
		case BR401:
		case OT1601:
		case OT801:
		case OT401:
			nDefaultPort = 18004;
			break;
		default:
			nDefaultPort = 0;
			break;
		}
		return nDefaultPort;
	}

	/**
	 * Same port for every real model; unspecified and count return 0.
	 */
	final int defaultMediaPort() {
		int nDefaultPort = 0;
		switch (this) {
		case SHA116:
		case SHA116v2:
		case SHA28:
		case SHA24:
		case SHA108:
		case SHA108v2:
		case SHA104:
		case SHA104v2:
		case SHA14:
		case NS1601:
		case NS821:
		case NS421:
		case NS801:
		case NS401:
		case EL1621:
		case EL821:
		case EL421:
		case TC801:
		case TC401:
		case BR1611P:
		case BR1621:
		case BR1601:
		case BR821:
		case BR801:
		case BR421:
		case BR401:
		case OT1601:
		case OT801:
		case OT401:
			nDefaultPort = 9000;
			break;
		default:
			nDefaultPort = 0;
			break;
		}
		return nDefaultPort;
	}

	/**
	 * Chosen per connection family, not per model, so unspecified and count, whose family is
	 * Connect.unspecified, return null and callers must handle that.
	 */
	final String defaultUsername() {
		String szDefaultUsername = null;
		switch (typeOfConnect()) {
		case RxSHA:
			szDefaultUsername = "admin";
			break;
		case RxNS:
			szDefaultUsername = "admin";
			break;
		case RxBR:
			szDefaultUsername = "admin";
			break;
		case KxOT:
			szDefaultUsername = "admin";
			break;
		default:
			break;
		}
		return szDefaultUsername;
	}

	/**
	 * Like defaultUsername, this returns null for unspecified and count because their family is
	 * Connect.unspecified.
	 */
	final String defaultPassword() {
		String szDefaultPassword = null;
		switch (typeOfConnect()) {
		case RxSHA:
			szDefaultPassword = "123456";
			break;
		case RxNS:
			szDefaultPassword = "123456";
			break;
		case RxBR:
			szDefaultPassword = "123456";
			break;
		case KxOT:
			szDefaultPassword = "123456";
			break;
		default:
			break;
		}
		return szDefaultPassword;
	}

	/**
	 * Linear scan over values(). An ordinal outside 0 to 30, such as -1 or 40, returns SHA104
	 * rather than unspecified, while 30 returns the count sentinel.
	 */
	static final DVRModel fromOrdinal(int byModel) {
		for (DVRModel x : DVRModel.values()) {
			if (x.ordinal() == byModel) {
				return x;
			}
		}
		return SHA104;
	}
	
	// finds the model whose display name equals szName
	static final DVRModel fromString(String szName) {
		// The comparison is exact and case-sensitive, so "SHA-104" matches but "SHA104" or
		// "sha-104" returns unspecified. A null szName throws NullPointerException. "unspecified"
		// resolves to unspecified because it is declared before count.
		for (DVRModel x : DVRModel.values()) {
			if (szName.compareTo(x.toString()) == 0) {
				return x;
			}
		}
		return DVRModel.unspecified;
	}

	/**
	 * Only the earlier models are grouped: SHA v1 models are 1, SHA v2 and SHA14/24/28 are 2,
	 * OT401/801 are 3, NS401/801/1601 are 4, and BR401/801/1601/1611P are 5. OT1601,
	 * BR421/821/1621, NS421/821, the EL models and the TC models give 0.
	 */
	final int groupOfModel() {
		int nValue = 0;
		switch (this) {
		case SHA104:
		case SHA108:
		case SHA116:
			nValue = 1;
			break;
		case SHA104v2:
		case SHA108v2:
		case SHA116v2:
		case SHA14:
		case SHA24:
		case SHA28:
			nValue = 2;
			break;
		case OT401:
		case OT801:
			nValue = 3;
			break;
		case NS401:
		case NS801:
		case NS1601:
			nValue = 4;
			break;
		case BR401:
		case BR801:
		case BR1601:
		case BR1611P:
			nValue = 5;
			break;
		default:
			break;
		}
		return nValue;
	}

	/**
	 * Returns the same value as groupOfModel for every constant, case for case.
	 */
	final int getHighValueOfModel() {
		int nValue = 0;
		switch (this) {
		case SHA104:
		case SHA108:
		case SHA116:
			nValue = 1;
			break;
		case SHA104v2:
		case SHA108v2:
		case SHA116v2:
		case SHA14:
		case SHA24:
		case SHA28:
			nValue = 2;
			break;
		case OT401:
		case OT801:
			nValue = 3;
			break;
		case NS401:
		case NS801:
		case NS1601:
			nValue = 4;
			break;
		case BR401:
		case BR801:
		case BR1601:
		case BR1611P:
			nValue = 5;
			break;
		default:
			break;
		}
		return nValue;
	}

	/**
	 * Ranks the same earlier models by video count: 1 for the 4-video ones, 2 for 8 and 3 for 16;
	 * for example, NS801 gives 2. BR1611P alone gets 4 despite having 16 videos, and OT1601 and
	 * the other later models give 0.
	 */
	final int getLowValueOfModel() {
		int nValue = 0;
		switch (this) {
		case SHA104:
		case SHA104v2:
		case SHA14:
		case OT401:
		case NS401:
		case BR401:
			nValue = 1;
			break;
		case SHA108:
		case SHA108v2:
		case SHA24:
		case OT801:
		case NS801:
		case BR801:
			nValue = 2;
			break;
		case SHA116:
		case SHA116v2:
		case SHA28:
		case NS1601:
		case BR1601:
			nValue = 3;
			break;
		case BR1611P:
			nValue = 4;
			break;
		default:
			break;
		}
		return nValue;
	}

}
