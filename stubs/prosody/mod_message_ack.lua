-- Part of the chat server stand-in for the LorreTix app (loaded by prosody.cfg.lua).
-- The app's server acknowledges every chat message a client sends: the sender gets back
-- <message type="chat" id="<the same id>" req-ack="req-ack"/>, then its app marks the message
-- delivered to the server and stops resending it.
local st = require "util.stanza";

local function ack(event)
	local origin, stanza = event.origin, event.stanza;
	if origin.type == "c2s" and stanza.attr.type == "chat" and stanza.attr.id
			and stanza.attr["req-ack"] == nil and stanza:get_child("body") then
		origin.send(st.message({ type = "chat", id = stanza.attr.id, to = origin.full_jid, ["req-ack"] = "req-ack" }));
	end
end

module:hook("pre-message/bare", ack, 1);
module:hook("pre-message/full", ack, 1);
