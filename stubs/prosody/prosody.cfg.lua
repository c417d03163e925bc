-- Prosody 0.12 configuration for the LorreTix app's chat (XMPP) server on this machine.
--
-- No placeholder to replace: prosody 0.12's config reads environment variables through names
-- ENV_<NAME> (core/configmanager.lua), so the data directory comes from LORRETIX_XMPP_DIR,
-- a directory outside the repository that the starter creates. Data (accounts, offline
-- messages), the pidfile and the log go there. prosodyctl needs the same variable.
--
--   export LORRETIX_XMPP_DIR=$(mktemp -d) LORRETIX_XMPP_MODULES=$PWD/stubs/prosody
--   prosody -F --config stubs/prosody/prosody.cfg.lua &   PID=$!     (listens ~50 ms later)
--   prosodyctl --config stubs/prosody/prosody.cfg.lua register USER 127.0.0.1 PASSWORD
--   kill -TERM $PID
--
-- Chat only: plain TCP on 127.0.0.1:5222, no TLS, SASL PLAIN, no server-to-server.

local dir = ENV_LORRETIX_XMPP_DIR
if not dir or dir == "" then
	error("set LORRETIX_XMPP_DIR to the server's data directory (outside the repository)", 0)
end

run_as_root = true
pidfile = dir .. "/prosody.pid"
data_path = dir
log = { info = dir .. "/prosody.log" }
certificates = dir -- no TLS: an existing directory without certificates

interfaces = { "127.0.0.1" }
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }

-- message_ack (mod_message_ack.lua beside this file): the server's acknowledgement of each message.
-- prosody runs in its data directory, so the starter names this file's directory, absolute, in
-- LORRETIX_XMPP_MODULES.
plugin_paths = { ENV_LORRETIX_XMPP_MODULES }
modules_enabled = { "roster", "saslauth", "disco", "ping", "register", "offline", "posix", "message_ack" }
modules_disabled = { "s2s", "tls", "http", "bosh", "websocket", "c2s_direct_tls" }

c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
allow_registration = true

-- The app connects with ConnectionConfiguration(host, port): the host it dials is also its XMPP
-- domain, and it addresses users as <number>@<xmpp_domain_name>. Both are this name.
VirtualHost "127.0.0.1"
