// Bluetooth check script of the backend stand-in for model HL-BD3: "1" = our band, connect and check its services; "0" = not ours.
var bandcheck = {
	checkPeri: function (name, addr, mess) {
		return (name && name.indexOf("HL-BD") == 0) ? "1" : "0";
	},
	checkService: function (addr, uuid) {
		return String(uuid).toLowerCase() == "0000fff0-0000-1000-8000-00805f9b34fb" ? "1" : "0";
	}
};
